/*
 * Base for a unit of fragment work: subclasses implement onExecute, may override the empty hooks,
 * and poll isInterrupted() so that onInterrupt() can stop their loops cooperatively.
 */
package com.beltarix.pro.fragmentWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FragmentExecutor {
    private final AtomicBoolean isInterrupted = new AtomicBoolean(false);
    Thread executionThread;

    protected void onPreExecute() {
    }

    protected abstract void onExecute();

    protected void onPostExecute() {
    }

    protected void onExecutionFinished() {
    }

    protected void onFinal() {
    }

    protected final boolean isInterrupted() {
        return isInterrupted.get();
    }

    public final void onInterrupt() {
        isInterrupted.set(true);
    }
}
