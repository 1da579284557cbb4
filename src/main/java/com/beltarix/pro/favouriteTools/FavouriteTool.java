/*
 * Pairs a tool's icon, title and description with a click listener. The listener runs the given
 * action and then records the time of use in a private SharedPreferences file keyed by the title,
 * which getLastUsingTime reads back for ordering.
 */
package com.beltarix.pro.favouriteTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class FavouriteTool
{
	private static final String TOOL_PREFERENCES_STORAGE = "space.cleaner.favourite_tools.tools";

	final int iconID;
	final String title;
	final String description;
	final View.OnClickListener clickListener;

	private final Context context;
	private final View.OnClickListener buttonAction;

	FavouriteTool(final Context context, int iconID, String title, String description, View.OnClickListener buttonAction)
	{
		this.context = context;
		this.iconID = iconID;
		this.title = title;
		this.description = description;
		this.buttonAction = buttonAction;
		// The action runs before the timestamp is saved, so the recorded time is taken after the
		// action returns.
		clickListener = v ->
		{
			buttonAction.onClick(v);
			saveLastUsingTime(System.currentTimeMillis());
		};
	}

	void saveLastUsingTime(long time)
	{
		// The key is the title text itself, so a different title string reads and writes a
		// separate entry.
		SharedPreferences.Editor editor = this.context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE).edit();
		editor.remove(this.title);
		editor.putLong(this.title, time);
		editor.apply();
	}

	long getLastUsingTime()
	{
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
		// A title that has never been saved reads as 0.
		return sharedPreferences.getLong(this.title, 0);
	}
}
