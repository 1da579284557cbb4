/*
 * Contract for making an a0_2 writer from a c_2 channel.
 */
package net.garrobex.config

import io.ktor.utils.io.a0_2
import io.ktor.utils.io.c_2

public interface ChannelWriterFactory {
    public fun createWriter(channel: c_2): a0_2
}
