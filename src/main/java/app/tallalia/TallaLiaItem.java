/*
 * Holds the junk cleaner reminder entry, a NotificationInfo whose description is hidden.
 */
package app.tallalia;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.beltarix.pro.main.reminder.NotificationType;

import notifications.NotificationInfo;

class TallaLiaItem extends NotificationInfo {
    TallaLiaItem(
            NotificationType id,
            Drawable icon,
            String title,
            String description,
            String actionText
    ) {
        super(id, icon, title, description, actionText);
    }

    @Nullable
    @Override
    public String getDescription() {
        // Null whatever description was given; the fragment passes an empty string.
        return null;
    }
}
