/*
 * Pairs a group with an event name and prints them as "group: name", the string AppLogger sends as
 * the analytics event id.
 */
package app.analytics.events;

import androidx.annotation.NonNull;

import java.util.Locale;

public class EventKey {

    final String group;
    final String name;

    public EventKey(String group, String name) {
        this.group = group;
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.US, "%s: %s", group, name);
    }
}
