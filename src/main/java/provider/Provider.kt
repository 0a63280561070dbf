package provider

import java.io.Serializable
import platform.Platforms

/**
 * Base type exposing a [priority] value, with a serializable [Default] instance that
 * delegates to a platform-supplied implementation.
 */
public abstract class Provider {
    public abstract fun priority(): Int

    public companion object Default : Provider(), Serializable {
        /**
         * Resolved once, when Default is first initialized.
         */
        private val instance: Provider = Platforms.current.defaultProvider()

        public override fun priority(): Int = instance.priority()

        /**
         * Serializes a stateless holder instead of Default and its platform instance.
         */
        private fun writeReplace(): Any {
            return SerializedHolder
        }

        private object SerializedHolder : Serializable {
            /**
             * Deserializing returns the existing Default, so only one instance exists.
             */
            private fun readResolve(): Any {
                return Default
            }

            private const val serialVersionUID : Long = 0
        }
    }
}
