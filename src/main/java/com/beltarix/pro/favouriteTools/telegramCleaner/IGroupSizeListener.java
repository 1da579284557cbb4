/*
 * Reports a group's byte total before and after each change.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

interface IGroupSizeListener
{
	void onSizeEvent(long oldSize, long newSize);
}
