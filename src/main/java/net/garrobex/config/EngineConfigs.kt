/*
 * create starts a builder over generic options, and applyDefaults turns enabled on only when the
 * configure receiver is TimedOptions.
 */
package net.garrobex.config

import net.garrobex.selector.Selector

public fun create(selector: Selector): ClientConfigBuilder {
    return ClientConfigBuilder(selector, EngineOptions.create())
}

public fun <T : ConfigBuilder<out T, *>> T.applyDefaults(): T {
    return configure {
        if (this is EngineOptions.TimedOptions) {
            this.enabled = true
        }
    }
}
