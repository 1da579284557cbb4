/*
 * Builds the fixed catalogue of tools shown in the tools list. Each entry is an AllTool carrying
 * its icon, localized title and description, an AllToolsID, an animation flag and a click action.
 * Every action clears the given FragmentManager's back stack and then opens that tool's fragment
 * through FragmentWrapper. AllTool wraps each action so that a click also records its time. Unless
 * sorting is skipped, the list is ordered by those stored times before it is returned, so the
 * order depends on past clicks persisted in SharedPreferences.
 */
package com.beltarix.pro.allToolsList;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.clipboardMessage.ClipboardMessageFragment;
import com.beltarix.pro.favouriteTools.appLocker.AppLockerFragment;
import com.beltarix.pro.favouriteTools.appLocker.PermissionAppOnLockFragment;
import com.beltarix.pro.favouriteTools.appLocker.SetPatternPasswordFragment;
import com.beltarix.pro.favouriteTools.appManager.AppManagerFragment;
import com.beltarix.pro.favouriteTools.largeFiles.LargeFilesFragment;
import com.beltarix.pro.favouriteTools.telegramCleaner.TelegramCleanerFragment;
import com.beltarix.pro.favouriteTools.whatsappCleaner.WhatsappCleanerFragment;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.logger.Event;
import com.beltarix.pro.otherTools.archivesCleaner.ArchivesCleanerToolFragment;
import com.beltarix.pro.otherTools.lorviRio.LorviRioToolFragment;
import com.beltarix.pro.otherTools.syneNor.SyneNorToolFragment;
import com.beltarix.pro.otherTools.documentsCleaner.DocumentsCleanerToolFragment;
import com.beltarix.pro.otherTools.otherVideoCleaner.AppVideoCleanerToolFragment;
import com.beltarix.pro.otherTools.screenshotCleaner.ScreenshotCleanerToolFragment;
import com.beltarix.pro.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AllTools {

    /**
     * Convenience form that always sorts by last use.
     */
    public static List<AllTool> get(final Context desktopContext, final FragmentManager fm) {
        return get(desktopContext, fm, false);
    }

    /**
     * Builds fresh AllTool objects on every call. Each listener captures desktopContext and fm, so
     * clicks act on the FragmentManager passed here. With ignoreSorting true, the declaration
     * order below is what callers get.
     */
    public static List<AllTool> get(final Context desktopContext, final FragmentManager fm, boolean ignoreSorting) {

        // Arrays.asList gives a fixed-size list: Collections.sort may reorder it, but callers
        // cannot add or remove entries. All entries marked NO_TOOLS share one ID, so
        // updateToolUsed in the adapter treats them as a group.
        List<AllTool> allToolsList = Arrays.asList(
                new AllTool(
                        desktopContext,
                        R.drawable.applocker_tool_icon,
                        desktopContext.getString(R.string.appLockerTitle),
                        desktopContext.getString(R.string.appLockerDescription),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            // The app locker picks one of three screens. Without usage-stats
                            // permission (checked only from Lollipop on) it opens the permission
                            // screen. With permission but no pattern password, it opens pattern
                            // setup. Otherwise it opens the locker itself.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && !(Utils.hasStatsPermissions(desktopContext))) {
                                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes
                                // every back-stack entry, so the chosen screen opens on an empty
                                // stack; each branch does this before opening.
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                FragmentWrapper.openFragment(fm, new PermissionAppOnLockFragment());
                            } else if (!Utils.checkIsPasswordPattern(desktopContext)) {
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Bundle args = new Bundle();
                                // The setup screen receives the int 0 under the key go_to_next
                                // through its arguments Bundle.
                                args.putInt("go_to_next", 0);
                                FragmentWrapper.openFragment(fm, new SetPatternPasswordFragment(), args);
                            } else {
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                FragmentWrapper.openFragment(fm, new AppLockerFragment());
                            }
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.appmanager_tool_icon,
                        desktopContext.getString(R.string.appManagerTitle),
                        desktopContext.getString(R.string.appManagerDescription),
                        AllToolsID.APP_MANAGER,
                        true,
                        view -> {
                            // Here the stack is cleared unconditionally, and the permission dialog
                            // does not block navigation: AppManagerFragment is opened whether or
                            // not usage-stats access was granted.
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // This check starts at Android O, unlike the Lollipop threshold used
                            // for the app locker.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !(Utils.hasStatsPermissions(desktopContext))) {
                                Utils.showPermissionsDialog(desktopContext);
                            }
                            // This entry and the large-files, WhatsApp and Telegram ones use the
                            // openFragment overload that also takes an Event; all other entries
                            // pass only the fragment.
                            FragmentWrapper.openFragment(fm, Event.FAVOURITE_TOOLS_APP_MANAGER, new AppManagerFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.large_file_tool_icon,
                        desktopContext.getString(R.string.largeFilesTitle),
                        desktopContext.getString(R.string.largeFilesDescription),
                        AllToolsID.LARGE_FILES,
                        true,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, Event.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.whatsapp_tool_icon,
                        desktopContext.getString(R.string.whatsAppCleanerTitle),
                        desktopContext.getString(R.string.whatsAppCleanerDescription),
                        AllToolsID.WATSAPP_CLEANER,
                        true,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, Event.FAVOURITE_TOOLS_WHATS_APP, new WhatsappCleanerFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.telegram_tool_icon,
                        desktopContext.getString(R.string.telegram_cleaner_title),
                        desktopContext.getString(R.string.telegramCleanerDescription),
                        AllToolsID.TELEGRAM,
                        true,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, Event.FAVOURITE_TOOLS_TELEGRAM, new TelegramCleanerFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.paste_from_clipboard_2,
                        desktopContext.getString(R.string.clipboard_manager),
                        desktopContext.getString(R.string.clipboardManagerDescription),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            // The clipboard manager is marked NO_TOOLS with animation off, so a
                            // full bind in the adapter hides both its attention animation and its
                            // already-used badge.
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new ClipboardMessageFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.screenshote_tool_icon,
                        desktopContext.getString(R.string.screenshot_tool_title),
                        desktopContext.getString(R.string.screenshot_tool_description),
                        AllToolsID.SCREENSHOT_CLEANER,
                        true,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // The screenshot cleaner has its own AllToolsID, so updateToolUsed can
                            // target it alone, yet it opens without an Event like the NO_TOOLS
                            // entries.
                            FragmentWrapper.openFragment(fm, new ScreenshotCleanerToolFragment());
                        })

                , new AllTool(
                        desktopContext,
                        R.drawable.camera_tool_icon,
                        desktopContext.getString(R.string.camera_tool_title),
                        desktopContext.getString(R.string.camera_tool_description),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            // This and the next four entries all use NO_TOOLS, no animation and
                            // the same clear-then-open pattern; their position here is the display
                            // order only when sorting is skipped.
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new SyneNorToolFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.other_video_tool_icon,
                        desktopContext.getString(R.string.other_video_tool_title),
                        desktopContext.getString(R.string.other_video_tool_description),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new AppVideoCleanerToolFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.audio_tool_icon,
                        desktopContext.getString(R.string.audio_tool_title),
                        desktopContext.getString(R.string.audio_tool_description),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new LorviRioToolFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.documents_tool_icon,
                        desktopContext.getString(R.string.documents_tool_title),
                        desktopContext.getString(R.string.documents_tool_description),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new DocumentsCleanerToolFragment());
                        })
                , new AllTool(
                        desktopContext,
                        R.drawable.archives_tool_icon,
                        desktopContext.getString(R.string.archives_tool_title),
                        desktopContext.getString(R.string.archives_tool_description),
                        AllToolsID.NO_TOOLS,
                        false,
                        view -> {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fm, new ArchivesCleanerToolFragment());
                        })
        );

        // Sorting is ascending by stored last-use time. A tool never clicked reads 0 and sorts
        // before any clicked tool, and the most recently clicked tool ends up last. For example,
        // times 500, 0 and 200 come out as 0, 200, 500. Collections.sort is stable, so tools with
        // equal times, such as all never-used ones, keep their declaration order.
        if (!ignoreSorting) {
            Collections.sort(allToolsList, (tool, otherTool) -> {
                // Each comparison reads SharedPreferences twice, because getLastUsingTime does not
                // cache its value.
                long toolTime = tool.getLastUsingTime();
                long otherToolTime = otherTool.getLastUsingTime();
                // Long.compare avoids the overflow that subtracting two millisecond timestamps and
                // narrowing to int could cause.
                return Long.compare(toolTime, otherToolTime);
            });
        }

        return allToolsList;
    }
}
