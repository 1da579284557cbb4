/*
 * Collects file names along with a running size total. The given list is kept, not copied. addFile
 * and addSize are independent, so callers must keep them in step.
 */
package app.analytics2;

import java.util.List;

public class FileBatch {
    private List<String> files;
    private long size;

    public FileBatch(List<String> files, long initSize) {
        this.files = files;
        this.size = initSize;
    }

    public List<String> getFiles() {
        return files;
    }

    public void addFile(String file) {
        files.add(file);
    }

    public long getSize() {
        return size;
    }

    public void addSize(long fileSize) {
        this.size += fileSize;
    }
}
