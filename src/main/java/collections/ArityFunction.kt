/*
 * Extends Function with an integer arity that every implementer must expose.
 */
package collections

public interface ArityFunction<R> : Function<R> {
    public val arity: Int
}
