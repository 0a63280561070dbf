/*
 * Stand-in for xUtils' column annotation (org.xutils, not served): a stored field, its column name,
 * and whether it is the row's id, numbered by the database.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean isId() default false;

    /**
     * Defaults to false here; in xUtils autoGen defaults to true.
     */
    boolean autoGen() default false;
}
