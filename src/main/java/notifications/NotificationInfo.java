package notifications;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.beltarix.pro.main.reminder.NotificationType;

/**
 * The content of a tool's reminder. The body text is read through a chain of accessors
 * (getBodyText, getSummaryText, getSecondaryText, getDescription); a tool's subclass overrides the
 * one it uses, and a null body means there is nothing to remind of.
 */
public class NotificationInfo {
    public final NotificationType type;
    public final Drawable icon;
    public final String title;
    public final String description;
    public final String buttonText;

    public NotificationInfo(NotificationType type, Drawable icon, String title, String description, String buttonText) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
    }

    @Nullable
    public String getBodyText() {
        return getSummaryText();
    }

    @Nullable
    public String getSummaryText() {
        return getSecondaryText();
    }

    @Nullable
    public String getSecondaryText() {
        return getDescription();
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
