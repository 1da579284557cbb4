package com.beltarix.pro.utils.customView.stagestepbar.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the bound callbacks on the owner's start and stop; before bind, both events do nothing.
 */
class StageStepBarLifecycleObserver : DefaultLifecycleObserver {

    private var doOnStart: (() -> Unit)? = null
    private var doOnStop: (() -> Unit)? = null

    fun bind(lifecycleOwner: LifecycleOwner, doOnStart: () -> Unit, doOnStop: () -> Unit) {
        lifecycleOwner.lifecycle.addObserver(this)
        this.doOnStart = doOnStart
        this.doOnStop = doOnStop
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        doOnStart?.invoke()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        doOnStop?.invoke()
    }
}
