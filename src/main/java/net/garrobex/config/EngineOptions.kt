/*
 * Models engine options as a sealed class family whose members share a map of custom options plus
 * scalar fields. Every copy, snapshot and toDerived builds a new instance over a fresh HashMap
 * copy of the map, then calls copyFrom. copyFrom chains through super, so each level copies only
 * the fields it declares, and only when the source is of its type. Most fields have private
 * setters and change only through that copying.
 */
package net.garrobex.config

/**
 * Base engine options.
 */
public sealed class EngineOptions private constructor(
    protected val customOptions: MutableMap<Any?, Any?>
) {
    /**
     * The private setter limits writes to EngineOptions itself, so subclasses change this only via
     * super.copyFrom.
     */
    public var flags: Byte = ConnectionFlags.DEFAULT
        private set

    public var compressionEnabled: Boolean = false
        private set

    public var debugEnabled: Boolean = false
        private set

    /**
     * Sets this config's options from another configuration
     */
    protected open fun copyFrom(options: EngineOptions) {
        this.flags = options.flags
        this.compressionEnabled = options.compressionEnabled
        this.debugEnabled = options.debugEnabled
    }

    /**
     * Creates a [ConfigurableOptions] copy of this configuration
     */
    public fun snapshot(): ConfigurableOptions {
        // The result is always a plain ConfigurableOptions: copying a TimedOptions keeps flags and
        // timeouts but drops retryCount, enabled and the other TimedOptions fields. HashMap copies
        // the entries, so the two maps share values but not structure.
        return ConfigurableOptions(HashMap(customOptions)).apply { copyFrom(this@EngineOptions) }
    }

    public abstract fun copy(): EngineOptions

    private class GenericOptions(
        customOptions: MutableMap<Any?, Any?>
    ) : EngineOptions(customOptions) {
        override fun copy(): GenericOptions {
            return GenericOptions(HashMap(customOptions)).apply { copyFrom(this@GenericOptions) }
        }
    }

    public open class ConfigurableOptions internal constructor(
        customOptions: MutableMap<Any?, Any?>
    ) : EngineOptions(customOptions) {
        /**
         * Both timeouts start at -1, and only copyFrom from another ConfigurableOptions sets them.
         */
        public var connectTimeout: Int = -1
            private set

        public var readTimeout: Int = -1
            private set

        override fun copyFrom(options: EngineOptions) {
            super.copyFrom(options)
            // A GenericOptions source fails this check, leaving both timeouts at -1.
            if (options is ConfigurableOptions) {
                this.connectTimeout = options.connectTimeout
                this.readTimeout = options.readTimeout
            }
        }

        override fun copy(): ConfigurableOptions {
            return ConfigurableOptions(HashMap(customOptions)).apply { copyFrom(this@ConfigurableOptions) }
        }

        public fun toDerived(): TimedOptions {
            // The TimedOptions fields keep their defaults (enabled true, retryCount -1,
            // optionalFlag null, timeoutMillis Long.MAX_VALUE) unless this object is itself a
            // TimedOptions, whose values copyFrom then carries over.
            return TimedOptions(HashMap(customOptions)).apply { copyFrom(this@ConfigurableOptions) }
        }
    }

    public class ExtendedOptions internal constructor(
        customOptions: MutableMap<Any?, Any?>
    ) : ConfigurableOptions(customOptions) {
        public var extraFlag: Boolean = false
            private set

        override fun copyFrom(options: EngineOptions) {
            super.copyFrom(options)
            if (options is ExtendedOptions) {
                this.extraFlag = options.extraFlag
            }
        }

        override fun copy(): ExtendedOptions {
            return ExtendedOptions(HashMap(customOptions)).apply { copyFrom(this@ExtendedOptions) }
        }
    }

    public class TimedOptions internal constructor(
        customOptions: MutableMap<Any?, Any?>
    ) : ConfigurableOptions(customOptions) {
        public var optionalFlag: Boolean? = null
            private set

        /**
         * enabled and timeoutMillis are publicly settable, which is how applyDefaults can switch
         * enabled on.
         */
        public var enabled: Boolean = true

        public var retryCount: Int = -1
            private set

        public var timeoutMillis: Long = Long.MAX_VALUE

        override fun copyFrom(options: EngineOptions) {
            super.copyFrom(options)
            if (options is TimedOptions) {
                this.enabled = options.enabled
                this.retryCount = options.retryCount
                this.optionalFlag = options.optionalFlag
                this.timeoutMillis = options.timeoutMillis
            }
        }

        override fun copy(): TimedOptions {
            return TimedOptions(HashMap(customOptions)).apply { copyFrom(this@TimedOptions) }
        }
    }

    public companion object {
        public fun create(): EngineOptions {
            // GenericOptions is private, so callers obtain it only through this factory or its
            // copy.
            return GenericOptions(HashMap())
        }
    }
}
