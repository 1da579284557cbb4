/*
 * Builds a fixed list of six favourite tools, each with an action that clears the whole fragment
 * back stack and then opens that tool's fragment. The app locker entry first checks
 * Utils.hasStatsPermissions on Lollipop and later, then Utils.checkIsPasswordPattern, to choose
 * among three fragments. The app manager entry only shows a permissions dialog on Oreo and later,
 * then opens anyway. Unless sorting is skipped, the list is ordered by each tool's stored last-use
 * time.
 */
package com.beltarix.pro.favouriteTools;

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
import com.beltarix.pro.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FavouriteTools
{
	/**
	 * Returns the same list with sorting applied.
	 */
	public static List<FavouriteTool> get(final Context context, final FragmentManager fragmentManager)
	{
		return get(context, fragmentManager, false);
	}

	public static List<FavouriteTool> get(final Context context, final FragmentManager fragmentManager, boolean isIgnoreSorting)
	{
		// Arrays.asList gives a fixed-size list backed by the array: sorting it in place works,
		// but adding or removing entries throws.
		List<FavouriteTool> list = Arrays.asList(
				new FavouriteTool(
						context,
						R.drawable.applocker_tool_icon,
						context.getString(R.string.appLockerTitle),
						context.getString(R.string.appLockerDescription),
						v ->
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							{
								if (!Utils.hasStatsPermissions(context))
								{
									// Popping with a null name and POP_BACK_STACK_INCLUSIVE
									// removes every back stack entry, so the tool opens on an
									// empty stack instead of on top of earlier screens.
									fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									FragmentWrapper.openFragment(fragmentManager, new PermissionAppOnLockFragment());
									// Returning here skips the password step; a later tap repeats
									// the permission check.
									return;
								}
							}
							if (!Utils.checkIsPasswordPattern(context))
							{
								fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

								Bundle argument = new Bundle();
								argument.putInt("go_to_next", 0);
								FragmentWrapper.openFragment(fragmentManager, new SetPatternPasswordFragment(), argument);
							}
							else
							{
								fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								FragmentWrapper.openFragment(fragmentManager, new AppLockerFragment());
							}
						}
				),
				new FavouriteTool(
						context,
						R.drawable.appmanager_tool_icon,
						context.getString(R.string.appManagerTitle),
						context.getString(R.string.appManagerDescription),
						v ->
						{
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							// Unlike the app locker, a missing permission here only shows the
							// dialog; the fragment below still opens.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							{
								if (!Utils.hasStatsPermissions(context))
								{
									Utils.showPermissionsDialog(context);
								}
							}
							// This entry and the next three use the openFragment overload that
							// also takes an Event; the app locker and clipboard entries call it
							// without one.
							FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_APP_MANAGER, new AppManagerFragment());
						}
				),
				new FavouriteTool(
						context,
						R.drawable.large_file_tool_icon,
						context.getString(R.string.largeFilesTitle),
						context.getString(R.string.largeFilesDescription),
						v ->
						{
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
						}
				),
				new FavouriteTool(
						context,
						R.drawable.whatsapp_tool_icon,
						context.getString(R.string.whatsAppCleanerTitle),
						context.getString(R.string.whatsAppCleanerDescription),
						v ->
						{
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_WHATS_APP, new WhatsappCleanerFragment());
						}
				),
				new FavouriteTool(
						context,
						R.drawable.telegram_tool_icon,
						context.getString(R.string.telegram_cleaner_title),
						context.getString(R.string.telegramCleanerDescription),
						v ->
						{
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_TELEGRAM, new TelegramCleanerFragment());
						}
				),
				new FavouriteTool(
						context,
						R.drawable.paste_from_clipboard_2,
						context.getString(R.string.clipboard_manager),
						context.getString(R.string.clipboardManagerDescription),
						view -> {
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentWrapper.openFragment(fragmentManager, new ClipboardMessageFragment());
						}
				)
		);

		if (!isIgnoreSorting)
		{
			// Sorting is ascending, so the tool with the oldest stored time comes first and
			// never-used tools, which read 0, lead. Collections.sort is stable, so ties keep the
			// declared order. Example: times 500, 0, 200 are ordered 0, 200, 500.
			Collections.sort(list, (o1, o2) -> Long.compare(o1.getLastUsingTime(), o2.getLastUsingTime()));
		}

		return list;
	}
}
