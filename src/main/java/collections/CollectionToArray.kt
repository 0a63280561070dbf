package collections

private val EMPTY_ARRAY = arrayOf<Any?>()

/**
 * Copies all elements of this collection into a new array.
 * The array grows if the iterator yields more elements than the collection's size.
 */
public fun Collection<*>.toArray(): Array<Any?> {
    // Size is read once, so a collection that changes while being copied is sized from this single
    // reading.
    @Suppress("NAME_SHADOWING")
    val size = size
    // All empty results share one zero-length array.
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    // The size may be stale, so an iterator with no elements also yields the shared empty array.
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // More elements than expected. Grow and keep inserting.
            var newSize = (index * 3 + 1).ushr(1)
            // Check overflow.
            if (newSize <= index) {
                // For a large index, index * 3 + 1 overflows, and the result can come out no
                // larger than index.
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            // Growth is about 1.5x; with index 4 the new size is (13 ushr 1) = 6.
            result = result.copyOf(newSize)
            continue
        }
        // Fewer elements than the size reported; with size 5 and 3 elements the result is trimmed
        // to length 3.
        if (!iterator.hasNext()) return result.copyOf(index)
    }
}

/**
 * Copies all elements into the provided [array] if it has sufficient size, null-terminating it
 * when there is room left. Otherwise allocates a new array of the same component type with the
 * size of this collection. The array grows if the iterator yields more elements than expected.
 * For an empty collection the first element of [array], if any, is set to null.
 */
public fun Collection<*>.toArrayInto(array: Array<Any?>?): Array<Any?> {
    // A null array is rejected before anything is written.
    if (array == null) throw NullPointerException()
    val size = size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result: Array<Any?> = array
    if (size > array.size) {
        // Reflection keeps the component type of the caller's array, so a String array stays a
        // String array.
        result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // More elements than expected. Grow and keep inserting.
            var newSize = (index * 3 + 1).ushr(1)
            // Check overflow.
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
            continue
        }
        if (!iterator.hasNext()) {
            // A slot exists after the last element because index is below result.size here.
            if (result === array) {
                array[index] = null // null-terminate
                return array
            } else {
                // A new or grown array is trimmed to exactly the number of elements.
                return result.copyOf(index)
            }
        }
    }
}
