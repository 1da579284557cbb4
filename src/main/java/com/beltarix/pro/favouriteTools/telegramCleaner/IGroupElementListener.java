/*
 * Lets groups tell the screen when a per-group clean starts and ends.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

interface IGroupElementListener
{
	void onCleaningStart();
	void onCleaningComplete();
}
