/*
 * Builds the tool list and handles the notification cleaner's click. createTools returns a list
 * holding one notification cleaner item, sorted by last use unless noSort is set. A click logs an
 * analytics event. The first click then opens a banner screen and sets a preferences flag. Later
 * clicks open the notification cleaner screen.
 */
package app.tools2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.notificationCleaner.NotificationCleanerFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsTracker;

import com.beltarix.pro.notificationCleaner.NotificationCleanerBannerFragment;

import app.analytics.events.ButtonEvent;

public class ToolItems {
  public static List<ToolItem> createTools(Context context, FragmentManager fragmentManager, boolean noSort) {

    // Arrays.asList gives a fixed-size list: sorting and setting items work, but add or remove
    // throws UnsupportedOperationException.
    final List<ToolItem> tools = Arrays.asList(
        new ToolItem(context, R.drawable.ic_notification_cleaner,
                     context.getString(R.string.notification_manager_page_title),
                     context.getString(R.string.notification_manager_page_summary),
             ToolType.NO_TOOLS, false,
            v -> onNotificationToolClicked(
            context, fragmentManager, v)));

    // Sorts ascending, so the least recently used tool comes first, e.g. timestamps 500 and 200
    // put the 200 tool first, and never-used tools (0) lead.
    if (!noSort) Collections.sort(tools, (tool1, tool2) -> compareLastUsed(tool1, tool2));

    return tools;
  }

  private static void onNotificationToolClicked(Context context,FragmentManager fragmentManager, View v) {
    // Log the click on the notification cleaner tool
    Map<String,String> attribution = new HashMap<>();
    attribution.put("Notification cleaner", "Clicked");
    AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "All tool other group", attribution, false);

   
    final String name = "space.cleaner.junk.preferences";
    SharedPreferences cleanerPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE);

    Boolean isNotificationBannerShown =
        cleanerPreferences.getBoolean("IS_NOTIFICATION_BANNER_SHOWS", false);

    // apply updates the in-memory preferences immediately, so the next click reads true even
    // before the write reaches disk.
    if (!isNotificationBannerShown) {
    
      CleaningFragment.replaceFragmentSimple(fragmentManager, new NotificationCleanerBannerFragment());

      SharedPreferences.Editor editor = cleanerPreferences.edit();
      editor.putBoolean("IS_NOTIFICATION_BANNER_SHOWS", true);
      editor.apply();
    } else {
      
      CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.MAIN_BUTTON_CLEAR_NOTIFICATIONS,
          new NotificationCleanerFragment());
    }
  }

  private static int compareLastUsed(ToolItem item, ToolItem item2) {
    return Long.compare(item.getLastUsed(), item2.getLastUsed());
  }
}
