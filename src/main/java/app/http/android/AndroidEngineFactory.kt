/*
 * Builds an AndroidClientEngine from a fresh AndroidEngineConfig after applying the caller's
 * block, so each call gets its own settings.
 */
package app.http.android

import e9.HttpClientEngine
import e9.HttpClientEngineFactory

/**
 * Android client engine factory.
 */
public object AndroidEngineFactory : HttpClientEngineFactory<AndroidEngineConfig> {
    override fun create(block: AndroidEngineConfig.() -> Unit): HttpClientEngine {
        val config = AndroidEngineConfig().apply(block)
        return AndroidClientEngine(config)
    }
}
