/*
 * Forwards a lifecycle owner's start and stop events to two callbacks supplied through bind. Until
 * bind runs, onStart and onStop do nothing.
 */
package com.beltarix.pro.utils.customView.stagestepbar.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class StageStepBarLifecycleObserver : DefaultLifecycleObserver {

    private var doOnStart: (() -> Unit)? = null
    private var doOnStop: (() -> Unit)? = null

    fun bind(lifecycleOwner: LifecycleOwner, doOnStart: () -> Unit, doOnStop: () -> Unit) {
        this.doOnStart = doOnStart
        this.doOnStop = doOnStop
        // Added last: an owner already started calls onStart at once, which needs the callbacks.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        doOnStart?.invoke()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // The observer stays registered after a stop, so a later start calls doOnStart again.
        doOnStop?.invoke()
    }
}
