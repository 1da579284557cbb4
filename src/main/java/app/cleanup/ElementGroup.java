package app.cleanup;

import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base for one cleanup category: a list of OptimizableElements plus a running byte total, reported
 * to a SizeListener on every change. Subclasses decide where to scan, how to clean and which
 * review screen to open.
 */
abstract class ElementGroup {
    /** Notified with the old and new totals whenever the group size changes. */
    private SizeListener sizeListener = null;
    /** Reports when the group starts and finishes cleaning. */
    private final CleanListener listener;
    /** Marks whether a clean cycle is in progress. */
    private boolean running = false;
    /** Elements that belong to this group. */
    private final ArrayList<OptimizableElement> elements = new ArrayList<>();
    /** Accumulates the byte total represented by all optimizable elements in the group. */
    private final AtomicLong totalBytes = new AtomicLong(0);
    /** Localized group title. */
    private final String title;
    /** Fragment that hosts the group and runs work on the UI thread. */
    private final CleaningFragment host;
    /** Drawable resource id of the group icon. */
    private final int iconRes;

    ElementGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
        this.host = host;
        this.iconRes = iconRes;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Adds size.
     *
     * @param element element whose size is added to the total
     */
    private void addSize(OptimizableElement element) {
        // Runs only through addSizeAsync, so totals change on the UI thread. For example, a total
        // of 1000 plus a 250-byte element reports (1000, 1250).
        long old = totalBytes.get();

        totalBytes.set(old + element.totalBytes);
        // The field is copied to a local so the null check and the call see the same reference,
        // even if release() clears the field in between.
        SizeListener sizeListener = this.sizeListener;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(old, totalBytes.get());
        }
    }

    /**
     * Subtracts size.
     *
     * @param element element whose size is removed from the total
     */
    private void subtractSize(OptimizableElement element) {
        // Runs only through subtractSizeAsync. For example, 1250 minus a 250-byte element reports
        // (1250, 1000).
        long old = totalBytes.get();

        totalBytes.set(old - element.totalBytes);
        SizeListener sizeListener = this.sizeListener;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(old, totalBytes.get());
        }
    }

    public abstract void scan();

    public abstract void clean();

    public abstract void openReview();

    /**
     * The list is changed under its own lock, but the size is queued to the UI thread, so
     * getTotalBytes can briefly lag getCount. The same element added twice is kept twice and
     * counted twice.
     */
    void add(OptimizableElement element) {
        synchronized (elements) {
            if (!elements.add(element)) {
                return;
            }
            addSizeAsync(element);
        }
    }

    /**
     * Each element takes the lock separately, so other adds can interleave between elements.
     */
    void addAll(List<OptimizableElement> elementsToOptimize) {
        for (OptimizableElement element : elementsToOptimize) {
            add(element);
        }
    }

    /**
     * Reports (0, 0) rather than the previous total, on the UI thread as the adds do: scans clear
     * from their background task.
     */
    void clear() {
        synchronized (elements) {
            elements.clear();
            SizeListener sizeListener = this.sizeListener;
            host.runOnUi(() -> {
                totalBytes.set(0);
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(0, 0);
                }
            });
        }
    }

    /**
     * Drops the listener and elements but leaves totalBytes as it is. Size updates already queued
     * still run but reach no listener.
     */
    void release() {
        synchronized (elements) {
            sizeListener = null;
            elements.clear();
        }
    }

    /**
     * Returns the live list, not a copy. deleteElements removes from it through its iterator, and
     * review screens receive this same list.
     */
    ArrayList<OptimizableElement> getElements() {
        return elements;
    }

    int getCount() {
        return elements.size();
    }

    int getIconRes() {
        return iconRes;
    }

    CleaningFragment getHost() {
        return host;
    }

    long getTotalBytes() {
        return totalBytes.get();
    }

    String getTitle() {
        return title;
    }

    /**
     * Reports onFinished only if start() ran since the last stop, so repeated calls report once.
     */
    void stop() {
        if (running) {
            listener.onFinished();
            running = false;
        }
    }

    /**
     * Reports onStarted on every call, even when a clean is already running.
     */
    void start() {
        running = true;
        listener.onStarted();
    }

    /**
     * Adds the element's size on the UI thread.
     *
     * @param element element whose size is added to the total
     */
    void addSizeAsync(final OptimizableElement element) {
        // Scans call this from a background task, so the listener and its row views are only
        // touched from the UI thread.
        host.runOnUi(() -> addSize(element));
    }

    /**
     * Registers the size callback used to rebind the totals shown in a group row.
     *
     * @param listener callback receiving the old and new totals
     */
    void setSizeListener(SizeListener listener) {
        // The adapter replaces this on every bind, so only the most recently bound row receives
        // updates.
        sizeListener = listener;
    }

    /**
     * Subtracts the element's size on the UI thread after deletion succeeds.
     *
     * @param element element whose size is removed from the total
     */
    void subtractSizeAsync(final OptimizableElement element) {
        host.runOnUi(() -> subtractSize(element));
    }
}
