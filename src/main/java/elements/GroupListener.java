package elements;

import com.beltarix.pro.notificationCleaner.NotificationElement;

/**
 * Told when a notification group loses entries: emptied groups leave the list, changed ones are
 * redrawn.
 */
public interface GroupListener {
    void onGroupEmptied(NotificationElement group);

    void onGroupChanged(NotificationElement group);
}
