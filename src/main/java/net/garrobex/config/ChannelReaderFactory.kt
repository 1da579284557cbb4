/*
 * Contract for making an x_2 reader from a c_2 channel.
 */
package net.garrobex.config

import io.ktor.utils.io.c_2
import io.ktor.utils.io.x_2

public interface ChannelReaderFactory {
    public fun createReader(channel: c_2): x_2
}
