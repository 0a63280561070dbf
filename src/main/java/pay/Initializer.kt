package pay

import android.content.Context

/**
 * Component initializer.
 *
 * Contract for bootstrapping a component with a [Context].
 */
interface Initializer {
    /**
     * Initialize the managed component.
     *
     * @param context Application context
     */
    fun initialize(context: Context)
}
