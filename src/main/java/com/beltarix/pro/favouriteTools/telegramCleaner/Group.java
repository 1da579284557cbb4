/*
 * Keeps one category's found files and their running byte total, and reports each change of that
 * total to an optional size listener. Adding or removing an element posts the total update to the
 * UI thread through the parent fragment, so the listener gets (old, new) pairs in posting order.
 * Subclasses supply scan, clean and click handling. Cleaning start and completion pass to a shared
 * element listener.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

import androidx.annotation.NonNull;

import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("WeakerAccess")
abstract class Group
{
	private final FragmentWrapper parentFragment;
	private final ArrayList<OptimizableElement> elements;
	private final int logoID;
	private final String title;
	/**
	 * Written only inside UI-thread posts but read by getSize from any thread, so it can lag
	 * behind the list until queued updates run.
	 */
	private final AtomicLong size;
	private final IGroupElementListener elementListener;

	private IGroupSizeListener sizeChangedListener = null;
	/**
	 * Set by onCleaningStart and cleared by onCleaningComplete; while it is false, a completion is
	 * not forwarded.
	 */
	private boolean isCleanClicked = false;


	Group(@NonNull FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener)
	{
		this.elements = new ArrayList<>();
		this.size = new AtomicLong(0);
		this.parentFragment = parentFragment;
		this.logoID = logoID;
		this.title = title;
		this.elementListener = elementListener;
	}

	void addElement(OptimizableElement element)
	{
		synchronized (elements)
		{
			if (!elements.add(element))
				return;

			// Called under the lock so the UI-thread size updates are queued in the same order as
			// the list additions.
			onElementAdded(element);
		}
	}

	void addElements(List<OptimizableElement> elements)
	{
		for (OptimizableElement element : elements)
			this.addElement(element);
	}

	/**
	 * Empties the list and resets the total. The listener gets (0, 0), not the previous total.
	 * Scans call this from a worker thread, so the reset and the report run on the UI thread, in
	 * order with the size updates of earlier additions.
	 */
	void cleanElementsList()
	{
		synchronized (elements)
		{
			elements.clear();

			parentFragment.runOnUiThread(() ->
			{
				size.set(0);

				if (sizeChangedListener != null)
					sizeChangedListener.onSizeEvent(0, 0);
			});
		}
	}

	ArrayList<OptimizableElement> getElements()
	{
		return this.elements;
	}

	public abstract void scan();

	public abstract void clean();

	public abstract void onElementClicked();

	void destroy()
	{
		synchronized (elements)
		{
			// With the listener dropped, any size update still queued on the UI thread skips its
			// report.
			this.sizeChangedListener = null;
			this.elements.clear();
		}
	}

	void onElementAdded(OptimizableElement element)
	{
		parentFragment.runOnUiThread(() ->
		{
			long oldSize = size.get();

			// For example, a total of 100 and a 40-byte element report (100, 140).
			size.set(oldSize + element.totalBytes);

			if (sizeChangedListener != null)
				sizeChangedListener.onSizeEvent(oldSize, size.get());
		});
	}

	void onElementRemoved(OptimizableElement element)
	{
		parentFragment.runOnUiThread(() ->
		{
			long oldSize = size.get();

			size.set(oldSize - element.totalBytes);

			if (sizeChangedListener != null)
				sizeChangedListener.onSizeEvent(oldSize, size.get());
		});
	}

	void onCleaningStart()
	{
		this.isCleanClicked = true;

		this.elementListener.onCleaningStart();
	}

	void onCleaningComplete()
	{
		// deleteFiles calls this after every clean, including the fragment's clean-all, which
		// never calls onCleaningStart.
		if (isCleanClicked)
		{
			this.elementListener.onCleaningComplete();

			this.isCleanClicked = false;
		}
	}

	void setOnSizeChanged(IGroupSizeListener sizeChangedListener)
	{
		this.sizeChangedListener = sizeChangedListener;
	}

	FragmentWrapper getParentFragment()
	{
		return parentFragment;
	}

	int getLogoID()
	{
		return logoID;
	}

	String getTitle()
	{
		return title;
	}

	int getElementsCount()
	{
		return elements.size();
	}

	long getSize()
	{
		return size.get();
	}
}
