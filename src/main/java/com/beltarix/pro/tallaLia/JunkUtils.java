/*
 * Two file helpers. One gets a file's extension by passing its file URI to the platform MIME type
 * map. The other walks a directory tree and returns the absolute paths of the regular files it
 * finds, together with the sum of their byte lengths.
 */
package com.beltarix.pro.tallaLia;

import android.net.Uri;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class JunkUtils {
    static String getFileExtension(File file) {
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    }

    /**
     * Returns null if the path does not exist or cannot be listed. A plain file gives a
     * one-element pair with its own length. Example: a folder with a.txt of 10 bytes and a visible
     * subfolder holding b of 5 bytes gives ([a.txt, b], 15).
     */
    static Pair<List<String>, Long> getFolderSize(File dir) {
        if (!dir.exists()) {
            return null;
        }

        List<String> paths = new ArrayList<>();

        if (!dir.isDirectory()) {
            paths.add(dir.getAbsolutePath());
            return Pair.create(paths, dir.length());
        } else {
            long dirSize = 0;

            // This stays null unless at least one file or non-null subfolder result is counted, so
            // an empty folder yields null rather than an empty pair.
            Pair<List<String>, Long> childrenCache = null;

            final String[] fileList = dir.list();
            if (fileList == null) {
                return null;
            }

            for (String fileName : fileList) {
                File file = new File(dir, fileName);

                if (!file.isDirectory()) {
                    paths.add(file.getAbsolutePath());
                    dirSize += file.length();
                    // Each new pair wraps the same growing paths list, so the last one built holds
                    // everything counted so far.
                    childrenCache = new Pair<>(paths, dirSize);
                } else {
                    // Only subdirectories are tested for being hidden; hidden regular files are
                    // still counted above.
                    if (!file.isHidden()) {
                        // a subfolder without result must not drop what was already counted
                        Pair<List<String>, Long> subfolderCache = getFolderSize(file);
                        if (subfolderCache != null) {
                            dirSize += subfolderCache.second;
                            paths.addAll(subfolderCache.first);
                            childrenCache = new Pair<>(paths, dirSize);
                        }
                    }
                }
            }

            return childrenCache;
        }
    }
}
