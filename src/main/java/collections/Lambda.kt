package collections

import java.io.Serializable

/**
 * Base class for lambdas with a fixed [arity].
 */
public abstract class Lambda<R> constructor(override val arity: Int) : ArityFunction<R>, Serializable {
    public override fun toString(): String {
        // The text form comes from Reflection instead of the default identity string.
        return Reflection.renderLambdaToString(this)
    }

}
