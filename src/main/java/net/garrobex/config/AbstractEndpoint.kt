/*
 * Sealed base for endpoint kinds, each exposing a SocketAddress.
 */
package net.garrobex.config

import java.net.SocketAddress

public sealed class AbstractEndpoint {
    public abstract val address: SocketAddress
}
