/*
 * Base for LiveData whose value is loaded from a content provider URI. While it has active
 * observers, a ContentObserver on the URI and its descendants calls the subclass's
 * getContentProviderValue on each change. Registering does not load anything by itself; a first
 * value comes only from a change or a direct call to getContentProviderValue.
 */
package com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

public abstract class ContentProviderLiveData<T> extends MutableLiveData<T> {
    private final Uri uri;
    private ContentObserver observer;
    final Context context;

    public ContentProviderLiveData(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public abstract void getContentProviderValue();

    @Override
    protected void onActive() {
        // A null handler means onChange arrives on a binder thread, so getContentProviderValue
        // runs off the main thread and has to hand its result back through a handler or postValue.
        observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                getContentProviderValue();
            }
        };
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    @Override
    protected void onInactive() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
