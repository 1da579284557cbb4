/*
 * Defines the junk categories that a cleaner screen scans and cleans. Most categories take the
 * list of installed-app elements, look up a size per app (cache bytes, or folders under external
 * storage) and add selectable elements through addElement. A separate APK category walks external
 * storage for .apk files instead. Cleaning then reads getElementsAdapter().getSelectedElements(),
 * so scan must have filled the list first. Each cleaned element is reported through
 * onElementCleaned with its byte count. CacheJunk alone keeps state across runs: a private
 * SharedPreferences file records, per app key, how many cache bytes were already reported as
 * cleared.
 */
package com.beltarix.pro.tallaLia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.beltarix.pro.R;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class Junks {
    /**
     * Name of the private preferences file mapping an app key to the cache bytes already counted
     * as cleared; only saveAsCleared and getAsClearedSize use it.
     */
    private static final String CLEANED_PACKAGES = "space.cleaner.junk_cleaner.cleared_elements";

    /**
     * Cache category that touches no files: it lists each app's cache bytes minus the recorded
     * amount, and cleaning only raises that record.
     */
    public static class CacheJunk extends Junk {
        private Activity activity;

        CacheJunk(Activity activity, int iconId, String title) {
            super(iconId, title, true);
            this.activity = activity;
        }

        /**
         * After apply the key holds size, which clean passes in as a running total rather than a
         * delta; apply writes asynchronously.
         */
        private void saveAsCleared(Context context, String packageName, long size) {
            SharedPreferences preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(packageName);
            editor.putLong(packageName, size);
            editor.apply();
        }

        /**
         * A package with no record yields 0, so its whole cache size counts as cleanable.
         */
        private long getAsClearedSize(Context context, String packageName) {
            SharedPreferences preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            return preferences.getLong(packageName, 0);
        }

        @Override
        public void scan(List<OptimizableElement> apps) {
            // Below Android O sizes are used without the usage-stats check; from O on, nothing is
            // added unless that permission is held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Utils.hasStatsPermissions(getActivity().getBaseContext())) {
                for (OptimizableElement element : apps) {
                    long totalSize = element.size.cacheBytes;
                    long alreadyClearedSize = getAsClearedSize(getActivity().getBaseContext(), element.key);
                    // Example: cacheBytes 5000 with 3000 recorded gives 2000 to list; if the cache
                    // has shrunk to 2500 the difference is negative and the app is skipped.
                    long sizeToSave = totalSize - alreadyClearedSize;
                    if (sizeToSave > 0) {
                        addElement(new OptimizableElement(element.icon, element.title, element.subtitle, element.key, sizeToSave, true, null));
                    }
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element : getElementsAdapter().getSelectedElements()) {
                // Stores listed bytes plus the old record, e.g. 2000 + 3000 = 5000, so a later
                // scan with the cache still at 5000 computes 0 and omits the app.
                saveAsCleared(getActivity().getBaseContext(), element.key, element.totalBytes + getAsClearedSize(getActivity().getBaseContext(), element.key));
                onElementCleaned(element, element.totalBytes);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    public static class ADJunk extends Junk {
        private Activity activity;


        ADJunk(Activity activity, int iconId, String title) {
            super(iconId, title);
            this.activity = activity;
        }

        @Override
        public void scan(List<OptimizableElement> apps) {
            String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (OptimizableElement element : apps) {
                // Builds <external storage>/Android/data/<key>/files/al with the platform
                // separator; Locale.US keeps the formatting independent of the device locale.
                File adJunkFolder = new File(String.format(Locale.US, "%s%sAndroid%sdata%s%s%sfiles%sal", externalStorage, File.separator, File.separator, File.separator, element.key, File.separator, File.separator));
                Pair<List<String>, Long> sizes = JunkUtils.getFolderSize(adJunkFolder);
                if (sizes != null) {
                    // A null or zero size leaves the app out of the list.
                    if (sizes.second != null && sizes.second > 0) {
                        // The file paths from getFolderSize are kept so clean can delete them one
                        // by one.
                        addElement(new OptimizableElement(element.icon, element.title, element.subtitle, element.key, sizes.second, true, sizes.first));
                    }
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element : getElementsAdapter().getSelectedElements()) {
                if (element.filePaths != null && !element.filePaths.isEmpty()) {
                    for (String file : element.filePaths) {
                        File f = new File(file);
                        f.delete();
                    }
                }
                // The element is reported with its full scanned size once its paths have been
                // processed.
                onElementCleaned(element, element.totalBytes);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    public static class MoreJunk extends Junk {
        private Activity activity;

        MoreJunk(Activity activity, int iconId, String title) {
            super(iconId, title);
            this.activity = activity;
        }

        @Override
        public void scan(List<OptimizableElement> apps) {

        }

        @Override
        public void clean() {

        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    public static class OldAPKJunk extends Junk {
        private final String APK_EXTENSION = "apk";
        private Activity activity;

        OldAPKJunk(Activity activity, int iconId, String title) {
            super(iconId, title);
            this.activity = activity;
        }

        /**
         * Returns every file ending in the apk extension below the argument; a plain file argument
         * is tested on its own.
         */
        private List<File> searchAPKFilesInDirectory(File directory) {
            if (!directory.isDirectory()) {
                if (JunkUtils.getFileExtension(directory).equals(APK_EXTENSION))
                    return Collections.singletonList(directory);
                else return Collections.emptyList();
            }
            File[] files = directory.listFiles();
            // listFiles gives null for an unreadable directory, which is treated as having no
            // APKs.
            if (files == null)
                return Collections.emptyList();
            else {
                List<File> APKFiles = new ArrayList<>();
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Any subdirectory named exactly Android is not descended into, at
                        // whatever depth it occurs.
                        if (!file.getName().equals("Android"))
                            APKFiles.addAll(searchAPKFilesInDirectory(file));
                    } else if (JunkUtils.getFileExtension(file).equals(APK_EXTENSION))
                        APKFiles.add(file);
                }
                return APKFiles;
            }
        }

        @Override
        public void scan(List<OptimizableElement> apps) {
            File externalStorage = Environment.getExternalStorageDirectory();
            for (File apk : searchAPKFilesInDirectory(externalStorage)) {
                // Zero-byte APK files are never listed.
                if (apk.length() > 0) {
                    // Each APK is its own element whose key is its absolute path, which clean
                    // turns back into a File.
                    addElement(new OptimizableElement(getActivity().getResources().getDrawable(R.drawable.appmanager_tool_icon),
                            getActivity().getString(R.string.oldAPKJunkElementTitlePostfix, apk.getName()), "", apk.getAbsolutePath(), apk.length(), true, null));
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element : getElementsAdapter().getSelectedElements()) {
                File file = new File(element.key);
                // Only a file that was actually deleted is reported, so a failed delete adds
                // nothing to the cleaned total.
                if (file.delete())
                    onElementCleaned(element, element.totalBytes);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    public static class MemoryJunk extends Junk {
        private Activity activity;

        MemoryJunk(Activity activity, int iconId, String title) {
            super(iconId, title);
            this.activity = activity;
        }

        @Override
        public void scan(List<OptimizableElement> apps) {
            String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (OptimizableElement element : apps) {
                // Targets <external storage>/Android/data/<key>/cache for each app.
                File cacheFolder = new File(String.format(Locale.US, "%s%sAndroid%sdata%s%s%scache", externalStorage, File.separator, File.separator, File.separator, element.key, File.separator));
                Pair<List<String>, Long> sizes = JunkUtils.getFolderSize(cacheFolder);
                if (sizes != null) {
                    // An app is listed whenever getFolderSize returns a result, even with a zero
                    // size; a null size is recorded as 0.
                    addElement(new OptimizableElement(element.icon, element.title, element.subtitle, element.key, sizes.second == null ? 0 : sizes.second, true, sizes.first));
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element : getElementsAdapter().getSelectedElements()) {
                if (element.filePaths != null && !element.filePaths.isEmpty()) {
                    for (String file : element.filePaths) {
                        File f = new File(file);
                        f.delete();
                    }
                }
                onElementCleaned(element, element.totalBytes);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
}
