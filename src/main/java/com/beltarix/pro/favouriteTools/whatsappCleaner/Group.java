/*
 * Base for one cleaner group, holding its found elements and a running byte total shown by a list
 * row. Elements are added under a lock on the list, while every size change is posted to the
 * parent fragment's UI thread and reported to one listener as a (previous, new) pair. This keeps
 * the total and its events in posting order. onCleaningStart and onCleaningComplete form a pair,
 * so that completion only reaches the element listener after a start. Subclasses supply scanning,
 * click handling and cleaning.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

abstract class Group {
    private final FragmentWrapper parentFragment;

    private final int logoID;
    private final String title;
    private final IGroupElementListener elementListener;
    /**
     * Only one listener is kept. It is null until set, and destroy() clears it so that later
     * posted size updates notify no one.
     */
    private IGroupSizeListener sizeChangedListener = null;

    /**
     * Set by onCleaningStart and cleared when a completion is forwarded. Completions with no start
     * before them are ignored.
     */
    private boolean isCleanClicked = false;

    private final ArrayList<OptimizableElement> elements = new ArrayList<>();
    /**
     * Total bytes of the elements. The shown code only changes it inside runnables posted to the
     * UI thread.
     */
    private final AtomicLong size = new AtomicLong(0);

    Group(FragmentWrapper parent, int logo, String title, IGroupElementListener elementListener) {
        this.parentFragment = parent;
        this.logoID = logo;
        this.title = title;
        this.elementListener = elementListener;
    }

    void addElement(OptimizableElement element) {
        synchronized (elements) {
            if (!elements.add(element)) {
                return;
            }

            onElementAdded(element);
        }
    }

    void addElements(List<OptimizableElement> elements) {
        for (OptimizableElement element : elements) {
            addElement(element);
        }
    }

    /**
     * Scans call this from a worker thread, so the total is reset and reported on the UI thread,
     * in order with the size updates of earlier additions.
     */
    void cleanElementsList() {
        synchronized (elements) {
            elements.clear();
            parentFragment.runOnUiThread(() -> {
                // getAndSet hands the old total to the listener in the same step as the reset.
                // With 1250 bytes, the listener gets (1250, 0).
                long previousSize = size.getAndSet(0);

                IGroupSizeListener listener = sizeChangedListener;
                if (listener != null) {
                    listener.onSizeEvent(previousSize, 0);
                }
            });
        }
    }

    /**
     * Returns the live list that addElement locks on, not a copy.
     */
    ArrayList<OptimizableElement> getElements() {
        return elements;
    }

    void destroy() {
        synchronized (elements) {
            sizeChangedListener = null;
            elements.clear();
        }
    }

    void onElementAdded(OptimizableElement element) {
        parentFragment.runOnUiThread(() -> {
            long previousSize = size.get();
            // For example, with 1000 bytes already counted, adding a 250-byte element stores 1250,
            // and the listener gets (1000, 1250).
            size.set(previousSize + element.totalBytes);

            IGroupSizeListener listener = sizeChangedListener;
            if (listener != null) {
                listener.onSizeEvent(previousSize, size.get());
            }
        });
    }

    void onElementRemoved(OptimizableElement element) {
        parentFragment.runOnUiThread(() -> {
            long previousSize = size.get();
            // Mirrors onElementAdded. Removing that 250-byte element from 1250 stores 1000 and
            // reports (1250, 1000).
            size.set(previousSize - element.totalBytes);

            IGroupSizeListener listener = sizeChangedListener;
            if (listener != null) {
                listener.onSizeEvent(previousSize, size.get());
            }
        });
    }

    void onCleaningStart() {
        isCleanClicked = true;
        elementListener.onCleaningStart();
    }

    void onCleaningComplete() {
        // Forwards only once per start. A repeated completion is dropped until onCleaningStart
        // runs again.
        if (isCleanClicked) {
            elementListener.onCleaningComplete();
            isCleanClicked = false;
        }
    }

    void setOnSizeChanged(IGroupSizeListener listener) {
        sizeChangedListener = listener;
    }

    FragmentWrapper getParentFragment() {
        return parentFragment;
    }

    int getLogoID() {
        return logoID;
    }

    String getTitle() {
        return title;
    }

    int getElementsCount() {
        return elements.size();
    }

    long getSize() {
        return size.get();
    }

    public abstract void scan();
    public abstract void onElementClicked();
    public abstract void clean();
}
