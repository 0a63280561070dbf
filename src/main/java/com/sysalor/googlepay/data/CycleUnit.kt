/*
 * Converts a billing cycle length to a day count, using fixed lengths of 30 days per month and 365
 * per year. For example, MONTH.toDays(3) gives 90.
 */
package com.sysalor.googlepay.data

enum class CycleUnit {
    DAY {
        override fun toDays(count: Int): Int {
            return count
        }
    },
    WEEK {
        override fun toDays(count: Int): Int {
            return count * 7
        }
    },
    MONTH {
        override fun toDays(count: Int): Int {
            return count * 30
        }
    },
    YEAR {
        override fun toDays(count: Int): Int {
            return count * 365
        }
    };

    abstract fun toDays(count: Int): Int
}
