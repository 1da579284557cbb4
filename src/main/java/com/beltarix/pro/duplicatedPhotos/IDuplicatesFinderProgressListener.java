/*
 * Declares one callback that takes a processed count and a total.
 */
package com.beltarix.pro.duplicatedPhotos;

public interface IDuplicatesFinderProgressListener
{
	void onFinderProgressChanged(int processed, int total);
}
