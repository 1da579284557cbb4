package com.beltarix.pro.fragmentWrapper;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unit of work run on a worker thread by CleaningFragment; the hooks are no-ops so subclasses
 * override only what they need.
 */
public abstract class BackgroundTask {

/**
 * Non-null while a run is in progress; a second start is refused until it is cleared.
 */
@Nullable
    Thread worker;

private final AtomicBoolean cancelled = new AtomicBoolean(false);

protected final boolean isCancelled() {
        return cancelled.get();
        }

protected void onComplete() {
        // no-op
        }

protected void onAbort() {
        // no-op
        }

/**
 * This method should be called to cancel this async task
 */
public final void cancel() {
        // Never reset, so a cancelled instance stays cancelled for every later run.
        cancelled.set(true);
        }

/**
 * Method to be called after {@link #doWork()} executed successfully
 */
protected void onFinish() {
        // no-op
        }

/**
 * Method to be called before {@link #doWork()} executed
 */
protected void onStart() {
        // no-op
        }

/**
 * Subclasses should implement this method to perform long-running operation,
 * such as cleaning or scanning. This method is executed in the background thread.
 */
protected abstract void doWork();
}
