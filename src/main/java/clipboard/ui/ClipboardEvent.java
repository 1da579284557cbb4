package clipboard.ui;

/**
 * A new clipboard text for the clipboard notification: the text, when it was copied (0 when
 * unknown), and whether the notification may show the text itself.
 */
public class ClipboardEvent {
    private final String text;
    private final long time;
    private final boolean contentShown;

    public ClipboardEvent(String text, long time, boolean contentShown) {
        this.text = text;
        this.time = time;
        this.contentShown = contentShown;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public boolean isContentShown() {
        return contentShown;
    }
}
