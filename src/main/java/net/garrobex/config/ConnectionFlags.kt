package net.garrobex.config

/**
 * Values of [EngineOptions.flags].
 */
public object ConnectionFlags {
    /**
     * No flag set.
     */
    public const val DEFAULT: Byte = 0
}
