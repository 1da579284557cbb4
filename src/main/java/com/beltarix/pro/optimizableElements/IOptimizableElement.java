/*
 * Callbacks from an element adapter to its host: the host supplies the Activity used for UI-thread
 * work and hears each element change.
 */
package com.beltarix.pro.optimizableElements;

import android.app.Activity;

public interface IOptimizableElement {
    Activity getActivity();
    void onElementAdded(OptimizableElement element);
    void onElementRemoved(OptimizableElement element);
    void onElementClicked(OptimizableElement element);
    void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked);
}
