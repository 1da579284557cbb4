package net.garrobex.config

/**
 * Combines [DisposableConnection], [ChannelWriterFactory] and [ChannelReaderFactory].
 */
public interface DuplexChannelFactory : DisposableConnection, ChannelWriterFactory, ChannelReaderFactory {
}
