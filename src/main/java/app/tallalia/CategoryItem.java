package app.tallalia;

import android.app.Activity;

import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One junk category of the junk cleaner: a row of JunkItemAdapter whose found elements sit in its
 * own nested list. Its size is the sum of its elements' sizes. Defaults: visible, checked,
 * collapsed, not checkable.
 */
abstract class CategoryItem implements IOptimizableElement {

    /**
     * Receives the old and new value of a size.
     */
    interface SizeListener {
        void onSizeChanged(long oldSize, long newSize);
    }

    private static final AtomicLong nextId = new AtomicLong(0);

    private final long id = nextId.getAndIncrement();
    private final Activity activity;
    private final int iconResId;
    private final String title;
    private final OptimizableLinearElementsAdapter nestedAdapter = new OptimizableLinearElementsAdapter(this);
    private final AtomicLong size = new AtomicLong(0);
    private final AtomicBoolean checked = new AtomicBoolean(true);
    private final AtomicBoolean checkable = new AtomicBoolean(false);
    private final AtomicBoolean expanded = new AtomicBoolean(false);
    private final AtomicBoolean visible = new AtomicBoolean(true);

    /** The row's size label; JunkItemAdapter sets it on every bind. */
    private volatile SizeListener sizeChangedListener;
    /** The row itself; JunkItemAdapter sets it on every bind. */
    private volatile ItemActionListener actionListener;
    /** Old and new total of found bytes. */
    private volatile SizeListener scannedSizeListener;
    /** Old and new bytes checked for cleaning: (0, size) when an element is checked, (size, 0) when unchecked. */
    private volatile SizeListener junkSizeListener;
    /** (0, bytes) for each element cleaned. */
    private volatile SizeListener trashBinSizeListener;

    CategoryItem(Activity activity, int iconResId, String title) {
        this.activity = activity;
        this.iconResId = iconResId;
        this.title = title;
    }

    /**
     * Adds what this category finds to the nested list. Runs on the scan's worker thread.
     *
     * @param apps the installed apps, with their sizes when the scan could read them
     */
    public abstract void scan(List<OptimizableElement> apps);

    /**
     * Removes the checked elements and reports each through onElementCleaned. Runs on the clean
     * task's worker thread.
     */
    public abstract void clean();

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        changeSize(element.totalBytes);
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        changeSize(-element.totalBytes);
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
        SizeListener listener = junkSizeListener;
        if (listener != null) {
            listener.onSizeChanged(isChecked ? 0 : element.totalBytes, isChecked ? element.totalBytes : 0);
        }
    }

    private void changeSize(long delta) {
        long oldSize = size.get();
        size.set(oldSize + delta);
        SizeListener scanned = scannedSizeListener;
        if (scanned != null) {
            scanned.onSizeChanged(oldSize, size.get());
        }
        SizeListener label = sizeChangedListener;
        if (label != null) {
            label.onSizeChanged(oldSize, size.get());
        }
    }

    /**
     * Lists the element in the nested list. Waits until the list has taken it.
     */
    void addElement(OptimizableElement element) {
        nestedAdapter.addItem(element);
    }

    List<OptimizableElement> getSelectedElements() {
        return nestedAdapter.getSelectedElements();
    }

    void onElementCleaned(OptimizableElement element, long cleanedBytes) {
        SizeListener listener = trashBinSizeListener;
        if (listener != null) {
            listener.onSizeChanged(0, cleanedBytes);
        }
    }

    /**
     * Empties the category before a new scan and shows its row again.
     */
    void reset() {
        nestedAdapter.clear();
        size.set(0);
        expanded.set(false);
        setVisible(true);
    }

    /**
     * Drops the row's listeners and the elements. The fragment's size listeners stay.
     */
    void release() {
        sizeChangedListener = null;
        actionListener = null;
        nestedAdapter.clear();
        size.set(0);
    }

    private void runOnUi(Runnable task) {
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    void setVisible(boolean isVisible) {
        visible.set(isVisible);
        ItemActionListener listener = actionListener;
        if (listener != null) {
            runOnUi(() -> listener.onVisibilityChanged(isVisible));
        }
    }

    /**
     * Binds the row and shows or hides it at once to match the category.
     */
    void setActionListener(ItemActionListener listener) {
        actionListener = listener;
        listener.onVisibilityChanged(visible.get());
    }

    /**
     * Checks or unchecks every element of the nested list; the list changes on the UI thread.
     */
    void setChecked(boolean isChecked) {
        checked.set(isChecked);
        runOnUi(() -> nestedAdapter.changeElementsSelection(isChecked));
    }

    boolean isChecked() {
        return checked.get();
    }

    /**
     * A checkable category can be checked and expanded from its row.
     */
    void setCheckable(boolean isCheckable) {
        checkable.set(isCheckable);
    }

    boolean isEnabled() {
        return checkable.get();
    }

    boolean isExpandable() {
        return checkable.get();
    }

    void setExpanded(boolean isExpanded) {
        expanded.set(isExpanded);
    }

    boolean isExpanded() {
        return expanded.get();
    }

    void setOnSizeChangedListener(SizeListener listener) {
        sizeChangedListener = listener;
    }

    void setScannedSizeListener(SizeListener listener) {
        scannedSizeListener = listener;
    }

    void setJunkSizeListener(SizeListener listener) {
        junkSizeListener = listener;
    }

    void setTrashBinSizeListener(SizeListener listener) {
        trashBinSizeListener = listener;
    }

    long getId() {
        return id;
    }

    int getIconResId() {
        return iconResId;
    }

    String getTitle() {
        return title;
    }

    long getJunkSize() {
        return size.get();
    }

    /**
     * What the row shows: the bytes found, which cleaning removes when all are checked.
     */
    long getNumberOfBytesToDelete() {
        return size.get();
    }

    OptimizableLinearElementsAdapter getAdapter() {
        return nestedAdapter;
    }

    OptimizableLinearElementsAdapter getNestedAdapter() {
        return nestedAdapter;
    }

    /**
     * Files under dir whose name ends with "." + extension (case-sensitive), at any depth.
     * Directories named "Android" are not entered. An unreadable directory adds nothing.
     */
    static List<File> findFiles(File dir, String extension) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return found;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().equals("Android")) {
                    found.addAll(findFiles(file, extension));
                }
            } else if (file.getName().endsWith("." + extension)) {
                found.add(file);
            }
        }
        return found;
    }

    /**
     * Every file under dir at any depth; empty when dir is missing or unreadable.
     */
    static List<File> listFiles(File dir) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return found;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                found.addAll(listFiles(file));
            } else {
                found.add(file);
            }
        }
        return found;
    }

    /**
     * Deletes the element's files and returns the bytes of those actually deleted.
     */
    static long deleteFiles(OptimizableElement element) {
        long deleted = 0;
        if (element.filePaths != null) {
            for (String path : element.filePaths) {
                File file = new File(path);
                long length = file.length();
                if (file.delete()) {
                    deleted += length;
                }
            }
        }
        return deleted;
    }
}
