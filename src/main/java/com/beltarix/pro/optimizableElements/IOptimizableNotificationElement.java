/*
 * Callbacks a host receives when a notification element, or one of its sub-elements, is removed.
 */
package com.beltarix.pro.optimizableElements;

import com.beltarix.pro.notificationCleaner.NotificationElement;

public interface IOptimizableNotificationElement {
    void onElementRemoved(NotificationElement element);
    void onSubElementRemoved(NotificationElement element);
}
