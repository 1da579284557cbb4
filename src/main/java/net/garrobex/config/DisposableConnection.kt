package net.garrobex.config

import java.io.Closeable
import kotlinx.coroutines.DisposableHandle

/**
 * A [Closeable] that is also a [DisposableHandle].
 */
public interface DisposableConnection : Closeable, DisposableHandle {
    /**
     * Implementers supply both close and dispose, and nothing here links the two.
     */
    override fun dispose()
}
