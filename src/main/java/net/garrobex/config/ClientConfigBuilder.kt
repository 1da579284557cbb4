/*
 * Pairs a Selector with mutable EngineOptions; configure defers to the ConfigBuilder default, and
 * build packs the selector with an options snapshot into SdkSettings.
 */
package net.garrobex.config

import net.garrobex.selector.Selector

public class ClientConfigBuilder(
    private val selector: Selector,
    override var options: EngineOptions
) : ConfigBuilder<ClientConfigBuilder, EngineOptions> {

    public override fun configure(block: EngineOptions.() -> Unit): ClientConfigBuilder {
        return super.configure(block)
    }

    public fun build(): SdkSettings = SdkSettings(
        selector = selector,
        engineOptions = options.snapshot()
    )
}
