/*
 * Base class for one category of junk, shown as an expandable, checkable row. Subclasses implement
 * scan and clean, and elements are held both in a list and in an OptimizableLinearElementsAdapter.
 * The running byte total changes only through onElementAdded and onElementRemoved. Each total
 * change, checked-state change and cleaned amount is pushed to optional listeners that the UI
 * sets. addElement and destroy both lock the element list.
 */
package com.beltarix.pro.tallaLia;

import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

abstract class Junk implements IOptimizableElement {

    private final int icon;
    private final String title;
    /**
     * Always false, so hide() always reports the row as not visible.
     */
    private final boolean isHidden = false;
    private IJunkSizeListener totalSizeChangedListener = null;
    private IJunkSizeListener checkedElementsSizeChangedListener = null;
    private IJunkSizeListener cleanedSizeChangedListener = null;
    private IJunkSizeListener labelSizeListener = null;
    private IJunkVisibilityListener visibilityListener = null;
    private AtomicBoolean isExpandable = new AtomicBoolean(true);
    private AtomicBoolean isChecked = new AtomicBoolean(true);
    private AtomicBoolean isExpanded = new AtomicBoolean(false);
    /**
     * Sum of totalBytes of added elements minus removed ones; addElement itself does not change
     * it.
     */
    private AtomicLong size = new AtomicLong(0);
    private AtomicBoolean isEnabled = new AtomicBoolean(false);

    /**
     * Built with this junk. setChecked pushes selection changes to it, and the row's nested list
     * displays it.
     */
    private final OptimizableLinearElementsAdapter elementsAdapter = new OptimizableLinearElementsAdapter(this);
    private final List<OptimizableElement> elements = new ArrayList<>();

    Junk(final int icon, final String title) {
        this.icon = icon;
        this.title = title;
    }

    Junk(final int icon, final String title, final boolean isExpandable) {
        this.icon = icon;
        this.title = title;
        this.isExpandable.set(isExpandable);
    }

    public abstract void scan(final List<OptimizableElement> selectedElements);

    public abstract void clean();

    @Override
    public void onElementAdded(final OptimizableElement element) {
        // Example: a size of 100 and a 50-byte element make the listeners receive (100, 150).
        final long oldSize = size.get();
        size.set(size.get() + element.totalBytes);
        final long newSize = size.get();
        onSizeChanged(oldSize, newSize);
    }

    @Override
    public void onElementRemoved(final OptimizableElement element) {
        final long oldSize = size.get();
        size.set(size.get() - element.totalBytes);
        final long newSize = size.get();
        onSizeChanged(oldSize, newSize);
    }

    @Override
    public void onElementCheckedStateChanged(final OptimizableElement element, final boolean isChecked) {
        if (checkedElementsSizeChangedListener != null) {
            // Reports a delta pair rather than totals: a 2048-byte element that becomes checked
            // sends (0, 2048), and one that becomes unchecked sends (2048, 0).
            final long uncheckedValue = isChecked ? 0 : element.totalBytes;
            final long checkedValue = isChecked ? element.totalBytes : 0;
            checkedElementsSizeChangedListener.onSizeEvent(uncheckedValue, checkedValue);
        }
    }

    @Override
    public void onElementClicked(final OptimizableElement element) {
    }

    void addElement(final OptimizableElement element) {
        synchronized (this.elements) {
            // The adapter receives an element only after the list has accepted it, under the same
            // lock that destroy uses.
            if (!this.elements.add(element)) return;
            elementsAdapter.addItem(element);
        }
    }

    void show() {
    }

    /**
     * Unlike show, which does nothing, this notifies the listener, and always with false.
     */
    void hide() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(isHidden);
        }
    }

    /**
     * Detaches every listener, zeroes the size and restores the checked and collapsed defaults,
     * then empties the list and the adapter. isEnabled and isExpandable keep their values.
     */
    void destroy() {
        synchronized (this.elements) {
            labelSizeListener = null;
            totalSizeChangedListener = null;
            checkedElementsSizeChangedListener = null;
            cleanedSizeChangedListener = null;
            visibilityListener = null;
            size.set(0);
            isChecked.set(true);
            isExpanded.set(false);

            elements.clear();
            elementsAdapter.clear();
        }
    }

    /**
     * The old value is always 0, so listeners get only the cleaned amount, as the new value.
     * element is not read.
     */
    void onElementCleaned(final OptimizableElement element, final long cleanedSize) {
        if (cleanedSizeChangedListener != null) {
            final long uncleanedValue = 0;
            cleanedSizeChangedListener.onSizeEvent(uncleanedValue, cleanedSize);
        }
    }

    /**
     * The total and label listeners both get the same before and after totals.
     */
    private void onSizeChanged(final long oldSize, final long newSize) {
        if (totalSizeChangedListener != null) {
            totalSizeChangedListener.onSizeEvent(oldSize, newSize);
        }

        if (labelSizeListener != null) {
            labelSizeListener.onSizeEvent(oldSize, newSize);
        }
    }

    void setLabelSizeListener(final IJunkSizeListener labelSizeListener) {
        this.labelSizeListener = labelSizeListener;
    }

    void setOnTotalSizeChanged(final IJunkSizeListener totalSizeChangedListener) {
        this.totalSizeChangedListener = totalSizeChangedListener;
    }

    void setOnCheckedElementsSizeChanged(final IJunkSizeListener uncheckedElementsSizeChangedListener) {
        this.checkedElementsSizeChangedListener = uncheckedElementsSizeChangedListener;
    }

    void setOnCleanedSizeChanged(final IJunkSizeListener cleanedSizeChangedListener) {
        this.cleanedSizeChangedListener = cleanedSizeChangedListener;
    }

    void setOnVisibilityChanged(final IJunkVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    void setExpanded(final boolean isExpanded) {
        this.isExpanded.set(isExpanded);
    }

    /**
     * Also sets the selection of every element in the adapter to match.
     */
    void setChecked(final boolean isChecked) {
        this.isChecked.set(isChecked);
        this.elementsAdapter.changeElementsSelection(isChecked);
    }

    int getIcon() {
        return this.icon;
    }

    String getTitle() {
        return this.title;
    }

    OptimizableLinearElementsAdapter getElementsAdapter() {
        return this.elementsAdapter;
    }

    void setExpandable(final boolean isExpandable) {
        this.isExpandable.set(isExpandable);
    }

    boolean isExpandable() {
        return this.isExpandable.get();
    }

    boolean isChecked() {
        return this.isChecked.get();
    }

    boolean isExpanded() {
        return this.isExpanded.get();
    }

    long getSize() {
        return this.size.get();
    }

    boolean isEnabled() {
        return isEnabled.get();
    }

    void setEnabled(final boolean enabled) {
        isEnabled.set(enabled);
    }
}
