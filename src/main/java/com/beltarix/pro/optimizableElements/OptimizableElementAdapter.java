/*
 * Holds the element list, selected count and running byte total behind the element adapters, whose
 * subclasses supply view holders and binding. Add, remove and clear change the counters on the
 * calling thread, post the list notifications and host callbacks to the host Activity's UI thread,
 * and block on a local semaphore until that posted work has run, so the caller returns with the
 * view already told. With no Activity the list changes directly and nothing is notified. Subclass
 * checkbox listeners and changeElementsSelection keep checkedElementsCount in step with the
 * elements' selected flags.
 */
package com.beltarix.pro.optimizableElements;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base adapter for a list of optimizable elements, keeping track of the checked count and total size
 */
public abstract class OptimizableElementAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    /**
     * Display flags given at construction; subclasses test them with contains, so order and
     * duplicates make no difference.
     */
    final List<Integer> flags = new ArrayList<>();
    final IOptimizableElement parent;
    /**
     * The RecyclerView reads this on the UI thread; addItem appends on that thread, while the
     * remove methods and clear change it on the calling thread.
     */
    volatile List<OptimizableElement> elements = new ArrayList<>();
    /**
     * Number of elements whose selected flag is true, as tracked by this class and its subclasses'
     * checkbox listeners.
     */
    volatile AtomicInteger checkedElementsCount = new AtomicInteger(0);
    /**
     * Sum of totalBytes over elements added minus those removed; clear resets it to zero.
     */
    volatile AtomicLong elementsSize = new AtomicLong(0L);

    OptimizableElementAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    OptimizableElementAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    OptimizableElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        this.parent = parent;
        this.flags.addAll(flags);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Add all the elements to the adapter.
     */
    public void addAll(List<OptimizableElement> elements) {
        // Each element goes through addItem, so each waits for its own UI-thread insert before the
        // next one is added.
        for(OptimizableElement element : elements) {
            addItem(element);
        }
    }

    /**
     * Add a single item to the adapter.
     * This operation will semaphore wait until the insert operation is complete before returning
     */
    public void addItem(final OptimizableElement element) {
        // The counters change first; the list itself changes on the UI thread right before the
        // insert is notified.
        if (element.selected) {
            checkedElementsCount.incrementAndGet();
        }
        // Example: 100 bytes already held plus an element of 40 bytes sets the total to 140.
        elementsSize.set(elementsSize.get() + element.totalBytes);
        // Starts with no permits, so the acquire below blocks until one of the branches releases.
        final Semaphore semaphore = new Semaphore(0);
        if (parent.getActivity() != null) {
            // The append, its insert notification and the host callbacks run together on the UI
            // thread, so the RecyclerView never sees the new item before it is notified.
            parent.getActivity().runOnUiThread(() -> {
                elements.add(element);
                // indexOf returns the first equal element, which is the one just appended unless
                // an equal element was already in the list.
                notifyItemInserted(elements.indexOf(element));
                parent.onElementAdded(element);
                if (element.selected) {
                    // A pre-selected element is reported as checked so the host can count it as it
                    // appears.
                    parent.onElementCheckedStateChanged(element, element.selected);
                }
                semaphore.release();
            });
        } else {
            // Without an Activity the element is appended directly and neither the view nor the
            // host is notified.
            elements.add(element);
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // An interrupted wait is only logged and the method returns, possibly before the
            // posted UI work has run.
            Logger.get().writeLog(this, LogLevel.ERROR,e);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Returns null for any position at or past the end; a negative position still reaches get and
     * throws.
     */
    public OptimizableElement getElementAt(int position) {
        if(elements.size() > position) {
            return elements.get(position);
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers see and can change the adapter's contents directly.
     */
    public List<OptimizableElement> getElements() {
        return elements;
    }

    /**
     * Builds a new list of the elements whose selected flag is set, in adapter order.
     */
    public ArrayList<OptimizableElement> getSelectedElements() {
        final ArrayList<OptimizableElement> selectedElements = new ArrayList<>();
        for (OptimizableElement element : elements) {
            if(element.selected) {
                selectedElements.add(element);
            }
        }
        return selectedElements;
    }

    /**
     * Selects or deselects all the elements on this adapter
     */
    public void changeElementsSelection(boolean isSelected) {
        // Only elements whose flag differs are flipped, so the count moves by exactly the number
        // changed; example: three elements with one selected, selecting all adds two.
        for (int i=0; i<elements.size(); i++) {
            final OptimizableElement element = elements.get(i);
            if (element.selected != isSelected) {
                element.selected = isSelected;
                if (isSelected) {
                    checkedElementsCount.incrementAndGet();
                } else {
                    checkedElementsCount.decrementAndGet();
                }
                parent.onElementCheckedStateChanged(element, element.selected);
            }
        }
        // One full refresh after the loop rebinds every visible checkbox to its new state.
        notifyDataSetChanged();
    }

    /**
     * Remove a single item from the adapter.
     * This operation will semaphore wait until the remove operation is complete before returning
     */
    public void removeItem(final OptimizableElement element) {
        // The element is found by equals and removed on the calling thread, keeping its index for
        // the later UI notification; an element not in the list gives -1 and remove throws before
        // any counter changes.
        final int index = elements.indexOf(element);
        elements.remove(index);
        if (element.selected) {
            checkedElementsCount.decrementAndGet();
        }
        elementsSize.set(elementsSize.get() - element.totalBytes);
        final Semaphore semaphore = new Semaphore(0);
        if (parent.getActivity() != null) {
            parent.getActivity().runOnUiThread(() -> {
                notifyItemRemoved(index);
                parent.onElementRemoved(element);
                // The removal is always reported as an unchecked change, even for an element that
                // was never selected.
                parent.onElementCheckedStateChanged(element, false);
                semaphore.release();
            });
        } else {
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR,e);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Remove a single item from the adapter.
     * This operation will semaphore wait until the remove operation is complete before returning
     */
    public void removeItem(final int pos) {
        // Same steps as removeItem(element) but addressed by position; a position outside the list
        // throws before any counter changes.
        final OptimizableElement element = elements.get(pos);
        elements.remove(pos);
        if (element.selected) {
            checkedElementsCount.decrementAndGet();
        }
        elementsSize.set(elementsSize.get() - element.totalBytes);
        final Semaphore semaphore = new Semaphore(0);
        if (parent.getActivity() != null) {
            parent.getActivity().runOnUiThread(() -> {
                notifyItemRemoved(pos);
                parent.onElementRemoved(element);
                parent.onElementCheckedStateChanged(element, false);
                semaphore.release();
            });
        } else {
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR,e);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Clear all items from the adapter.
     * This operation will semaphore wait until the clear operation is complete before returning
     */
    public void clear() {
        // Counters reset at once; the view only learns of the change when the UI thread runs
        // notifyDataSetChanged.
        elements.clear();
        checkedElementsCount.set(0);
        elementsSize.set(0);
        final Semaphore semaphore = new Semaphore(0);
        final Activity activity = parent.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                notifyDataSetChanged();
                semaphore.release();
            });
        } else {
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR,e);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Reads the counter rather than scanning the elements, so it reflects only changes made
     * through this class and its subclass listeners.
     */
    public int getCheckedItemsCount() {
        return checkedElementsCount.get();
    }

    public long getElementsSize() {
        return elementsSize.get();
    }
}
