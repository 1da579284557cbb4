package t6;

/**
 * A heads-up prompt of the reminder worker: its notification id, the start action it opens, and
 * its texts.
 */
public class HeadsUpData {
    private final int id;
    private final String actionType;
    private final String title;
    private final String message;
    private final String buttonText;

    public HeadsUpData(int id, String actionType, String title, String message, String buttonText) {
        this.id = id;
        this.actionType = actionType;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public int getId() {
        return id;
    }

    public String getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }
}
