/*
 * Hides the home fragment's overlay view when an animation ends; the other callbacks do nothing.
 */
package app.home

import android.animation.Animator
import android.view.View

internal class AnimatorHideListener(private val home: HomeFragment) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Does nothing if getOverlayView returns null.
        getOverlayView(home)?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
