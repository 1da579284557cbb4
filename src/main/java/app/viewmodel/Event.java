package app.viewmodel;

// Wraps a value that should be consumed only once
public class Event<T> {
    private T content;
    private boolean handled = false;
    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content the first time and null afterwards, so null content looks the same as
     * already handled.
     */
    public T getContentIfNotHandled() {
        if(handled)
            return null;
        handled = true;
        return content;
    }

    /**
     * Leaves the handled flag unchanged.
     */
    public T peekContent() {
        return content;
    }
}
