/*
 * Notification content for the duplicated-photos reminder. It keeps the context it was built with
 * and always reports null secondary text, whatever the constructor received.
 */
package app.cache2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.beltarix.pro.main.reminder.NotificationType;

import notifications.NotificationInfo;

class DuplicatedPhotosInfo extends NotificationInfo {

    final Context context;

    DuplicatedPhotosInfo(NotificationType duplicatedPhotos, Drawable icon, String title, String primaryText, String secondaryText, Context context) {
        super(duplicatedPhotos, icon, title, primaryText, secondaryText);
        this.context = context;
    }

    @Override
    @Nullable
    public String getSecondaryText() {
        return null;
    }
}
