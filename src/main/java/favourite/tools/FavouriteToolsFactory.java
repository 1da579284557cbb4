/*
 * Builds the list of tool entries shown by the tool adapters and holds the click handler behind
 * each entry. createFavouriteTools makes three base tools and adds a clipboard tool on platform
 * versions below Q. It adds up to two more at the front when specific packages are installed, then
 * optionally sorts by last-used time. Each handler logs an analytics event when the host is a
 * HomeFragment or CompletionFragment, and most clear the back stack before replacing the current
 * fragment with the tool's screen. Storage-based tools first ask for storage permission when a
 * permission helper exists.
 */
package favourite.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.manager.AppManagerFragment;
import com.beltarix.pro.notificationCleaner.NotificationCleanerBannerFragment;
import clipboard.ui.ClipboardFragment;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.notificationCleaner.NotificationCleanerFragment;

import app.completion.CompletionFragment;
import app.analytics.events.ButtonEvent;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.StoragePermissionHelper;
import app.home.HomeFragment;
import app.largefiles.LargeFilesFragment;
import app.junk.cleanup.CleanerFragment;
import app.cleanup.WhatsAppCleanerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FavouriteToolsFactory {

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that is turned into
     * false. Flag 0 asks for no extra package details.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        boolean found = true;
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Returns a new mutable list on each call. Example below Q with both package checks passing
     * and asCarousel true: the tool from the second check, the tool from the first check, app
     * manager, large files, notifications, clipboard. With asCarousel false the same tools are
     * reordered by last-used time.
     */
    public static List<FavouriteTool> createFavouriteTools(Context context, FragmentManager fragmentManager, boolean asCarousel, @Nullable Fragment fragment) {
        // With no host fragment there is no helper, and the storage-based handlers then skip the
        // permission request and the analytics event and open their screen at once.
        StoragePermissionHelper storagePermissionHelper = fragment != null ? StoragePermissionHelper.Companion.create(fragment) : null;

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add
        // calls below would throw UnsupportedOperationException on it.
        List<FavouriteTool> favouriteTools = new ArrayList<>(
                Arrays.asList(
                        new FavouriteTool(
                                context,
                                R.drawable.app_manager,
                                context.getString(R.string.model_app_manager_title),
                                context.getString(R.string.model_app_manager_summary),
                                view -> FavouriteToolsFactory.openAppManager(fragment, fragmentManager, context, view)
                        ),
                        new FavouriteTool(
                                context,
                                R.drawable.ic_full_apk_opener_hight,
                                context.getString(R.string.model_large_files_title),
                                context.getString(R.string.model_large_files_summary),
                                view -> FavouriteToolsFactory.onLargeFilesClicked(storagePermissionHelper, fragmentManager, fragment, view)
                        ),
                        new FavouriteTool(
                                context,
                                R.drawable.ic_notification_cleaner,
                                context.getString(R.string.notification_manager_page_title),
                                context.getString(R.string.notification_manager_page_summary),
                                view -> FavouriteToolsFactory.onNotificationsClicked(fragment, context, fragmentManager, view)
                        )
                )
        );

        // Index 3 is the end of the three-item list. This must run before the index-0 inserts
        // below: after one such insert, index 3 would fall before the notifications tool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            favouriteTools.add(
                    3,
                    new FavouriteTool(
                        context,
                        R.drawable.ic_clipboard,
                        context.getString(R.string.clipboard_tool_page_title),
                        context.getString(R.string.clipboard_tool_page_summary),
                        view -> FavouriteToolsFactory.onClipboardClicked(fragment, fragmentManager, view)
                    )
            );
        }

        // Add Telegram Tool if installed
        if (isPackageInstalled("org.telegram.messenger", context) || isPackageInstalled("org.telegram.messenger.web", context)) {
            // Either package name is enough, and the tool is added once even when both are
            // installed.
            favouriteTools.add(0, new FavouriteTool(
                    context,
                    R.drawable.ic_telegram_nav_icon,
                    context.getString(R.string.telegram_manager_tool_title),
                    context.getString(R.string.telegram_manager_tool_summary),
                    view -> FavouriteToolsFactory.onTelegramClicked(storagePermissionHelper, fragmentManager, fragment, view)
            ));
        }

        // Add WhatsApp Tool if installed
        if (isPackageInstalled("com.whatsapp", context)) {
            // Also inserted at index 0, so when both package checks pass this tool comes first and
            // the previous one second.
            favouriteTools.add(0, new FavouriteTool(
                    context,
                    R.drawable.ic_whatsapp_nav_icon,
                    context.getString(R.string.whatsapp_manager_tool_title),
                    context.getString(R.string.whatsapp_manager_tool_summary),
                    view -> FavouriteToolsFactory.onWhatsAppClicked(storagePermissionHelper, fragmentManager, fragment, view)
            ));
        }

        // Sorted ascending, so tools never used (time 0) come first and the most recently used
        // comes last. Collections.sort is stable, so ties keep the order built above. In carousel
        // mode the built order is kept.
        if (!asCarousel) {
            Collections.sort(favouriteTools, (pack1, pack2) -> FavouriteToolsFactory.compareByLastUsed(pack1, pack2));
        }

        return favouriteTools;
    }

    private static void openAppManager(Fragment fragment, FragmentManager fragmentManager, Context context, View view) {
        // fragment may be null here, and then neither instanceof test matches and nothing is
        // logged. The two host types log under different event names.
        if (fragment instanceof HomeFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite App manager", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Home bottom"
                    ,params
                    ,false
            );
        }
        if (fragment instanceof CompletionFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite App manager", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Second result bottom"
                    ,params
                    ,false
            );
        }
        // Pops every entry, so the tool screen replaces the current flow instead of stacking on
        // top of it.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A missing usage-stats permission only triggers the access dialog; navigation continues
        // right after without waiting for the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AppHelper.hasUsageStatsPermission(context)) {
                AppHelper.showUsageAccessDialog(context);
            }
        }
        CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_APP_MANAGER, new AppManagerFragment());
    }

    /**
     * With a helper, analytics and navigation happen only in the callback and only when access is
     * granted, so a denial does nothing. The last-used time is still stored, because the wrapped
     * listener writes it whenever this method returns.
     */
    private static void onLargeFilesClicked(StoragePermissionHelper storagePermissionHelper, FragmentManager fragmentManager, Fragment fragment, View view) {
        if (storagePermissionHelper == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
        } else {
            storagePermissionHelper.addGroup().requestPermissions(isGranted -> {
                if (isGranted) {
                    if (fragment instanceof HomeFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Large files", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Home bottom"
                                ,params
                                ,false
                        );
                    }
                    if (fragment instanceof CompletionFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Large files", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Second result bottom"
                                ,params
                                ,false
                        );
                    }
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
                }
                // The callback's interface expects a return value, so null is returned once
                // handling is done.
                return null;
            });
        }
    }

    /**
     * Unlike the other handlers, this one leaves the back stack in place before replacing the
     * fragment.
     */
    private static void onNotificationsClicked(Fragment fragment, Context context, FragmentManager fragmentManager, View view) {
        if (fragment instanceof HomeFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite Notifications Cleaner", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Home bottom"
                    ,params
                    ,false
            );
        }
        if (fragment instanceof CompletionFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite Notifications Cleaner", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Second result bottom"
                    ,params
                    ,false
            );
        }
        SharedPreferences prefs = context.getSharedPreferences("space.cleaner.junk.preferences", 0);
        // The banner is shown only on the first click. The flag is saved right after, so every
        // later click goes straight to the cleaner screen. The flag sits in a different
        // preferences file from the last-used times.
        if (!prefs.getBoolean("IS_NOTIFICATION_BANNER_SHOWS", false)) {
            CleaningFragment.replaceFragmentSimple(fragmentManager, new NotificationCleanerBannerFragment());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_NOTIFICATION_BANNER_SHOWS", true);
            editor.apply();
        } else {
            CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.MAIN_BUTTON_CLEAR_NOTIFICATIONS, new NotificationCleanerFragment());
        }
    }

    /**
     * Reached only below Q, since only there is the clipboard tool created. It never asks for
     * permission and opens its screen without a button event.
     */
    private static void onClipboardClicked(Fragment fragment, FragmentManager fragmentManager, View view) {
        if (fragment instanceof HomeFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite Clipboard", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Home bottom"
                    ,params
                    ,false
            );
        }
        if (fragment instanceof CompletionFragment) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Bottom favourite Clipboard", "Clicked");
            AnalyticsTracker.INSTANCE.trackEvent(
                    Application.getInstance()
                    ,"Second result bottom"
                    ,params
                    ,false
            );
        }
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CleaningFragment.replaceFragmentSimple(fragmentManager, new ClipboardFragment());
    }

    /**
     * Same permission-gated flow as onLargeFilesClicked, with this tool's own analytics key,
     * button event and target screen.
     */
    private static void onTelegramClicked(StoragePermissionHelper storagePermissionHelper, FragmentManager fragmentManager, Fragment fragment, View view) {
        if (storagePermissionHelper == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_TELEGRAM, new CleanerFragment());
        } else {
            storagePermissionHelper.addGroup().requestPermissions(isGranted  -> {
                if (isGranted) {
                    if (fragment instanceof HomeFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Telegram", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Home bottom"
                                ,params
                                ,false
                        );
                    }
                    if (fragment instanceof CompletionFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Telegram", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Second result bottom"
                                ,params
                                ,false
                        );
                    }
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_TELEGRAM, new CleanerFragment());
                }
                return null;
            });
        }
    }

    /**
     * Same permission-gated flow again, with this tool's own analytics key, button event and
     * target screen.
     */
    private static void onWhatsAppClicked(StoragePermissionHelper storagePermissionHelper, FragmentManager fragmentManager, Fragment fragment, View view) {
        if (storagePermissionHelper == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_WHATS_APP, new WhatsAppCleanerFragment());
        } else {
            storagePermissionHelper.addGroup().requestPermissions(isGranted -> {
                if (isGranted) {
                    if (fragment instanceof HomeFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Whatsapp", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Home bottom"
                                ,params
                                ,false
                        );
                    }
                    if (fragment instanceof CompletionFragment) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Bottom favourite Whatsapp", "Clicked");
                        AnalyticsTracker.INSTANCE.trackEvent(
                                Application.getInstance()
                                ,"Second result bottom"
                                ,params
                                ,false
                        );
                    }
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    CleaningFragment.replaceFragmentTracked(fragmentManager, ButtonEvent.FAVOURITE_TOOLS_WHATS_APP, new WhatsAppCleanerFragment());
                }
                return null;
            });
        }
    }

    /**
     * Each comparison reads both times from shared preferences, with nothing cached between
     * comparisons. Times 0 and 1000 give a negative result, which places the unused tool first.
     */
    private static int compareByLastUsed(FavouriteTool pack1, FavouriteTool pack2) {
        long lastUsedTime1 = pack1.getLastUsedTime();
        long lastUsedTime2 = pack2.getLastUsedTime();
        return Long.compare(lastUsedTime1, lastUsedTime2);
    }
}
