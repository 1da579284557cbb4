/*
 * Contract for attaching to and detaching from an Activity; either step may throw any Throwable.
 */
package app.lifecycle.subscription;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ActivitySubscriber {
    public void subscribe(@NonNull Activity activity) throws Throwable;
    public void unsubscribe(@NonNull Activity activity) throws Throwable;
}
