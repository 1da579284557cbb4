/*
 * Adapts an observer of one-shot Event values to a plain callback.
 */
package app.viewmodel;

import androidx.lifecycle.Observer;

public class EventObserver<T> implements Observer<Event<? extends T>> {
    private EventCallback<T> callback;
    public EventObserver(EventCallback<T> callback) {
        this.callback = callback;
    }

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    @Override
    public void onChanged(Event<? extends T> tEvent) {
        if(tEvent != null) {
            T data = tEvent.getContentIfNotHandled();
            // A null payload is dropped as well, since it cannot be told apart from an already
            // handled event.
            if(data != null && callback != null) {
                callback.onEvent(data);
            }
        }
    }
}
