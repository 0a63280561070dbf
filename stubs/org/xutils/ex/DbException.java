/*
 * Stand-in for xUtils' database exception (org.xutils, not served): a failed database call.
 */
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
