/*
 * Posts draw requests for a BoostEngine on the main looper and holds the engine only weakly. Each
 * request removes any pending one first, so at most one draw waits.
 */
package com.beltarix.pro.wallpaper.boostwallpaper

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

internal class EngineHandler(engine: BoostWallpaper.BoostEngine) : Handler(Looper.getMainLooper()) {
    private val engineRef = WeakReference(engine)

    fun cancelDraw() {
        removeMessages(what)
    }

    fun scheduleDraw() {
        cancelDraw()
        // 1000 / 60 is integer division, so the delay is 16 ms.
        sendEmptyMessageDelayed(what, (1000 / FPS).toLong())
    }

    fun drawNow() {
        cancelDraw()
        sendEmptyMessage(what)
    }

    override fun handleMessage(msg: Message) {
        val engine = engineRef.get() ?: return
        if (msg.what == what) {
            engine.drawFrame()
        } else {
            super.handleMessage(msg)
        }
    }

    private val what = 1

    companion object {
        private const val FPS = 60
    }
}
