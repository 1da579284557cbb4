/*
 * Tells whether the engine draws the still icon or the spin.
 */
package com.beltarix.pro.wallpaper.boostwallpaper

sealed class EngineState {
    object Idle : EngineState()
    object Active : EngineState()
}
