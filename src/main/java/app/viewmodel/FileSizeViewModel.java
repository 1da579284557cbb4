/*
 * Sums the on-disk sizes of a list of file paths and publishes the list as a one-shot event,
 * keeping the total readable alongside it.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;

public class FileSizeViewModel extends ViewModel {

    private long totalSize;

    public long getTotalSize() {
        return totalSize;
    }

    private MutableLiveData<Event<ArrayList<String>>> filesState = new MutableLiveData<>();

    public LiveData<Event<ArrayList<String>>> files = filesState;

    public void updateFiles(ArrayList<String> files) {

        long res = 0;

        if(files != null) {
            for (String filePath : files) {
                File file = new File(filePath);
                // Missing paths and directories add nothing; a null list gives a total of 0 but is
                // still published.
                if (file.isFile() && file.exists()) {
                    res += file.length();
                }
            }
        }
        // totalSize is updated before the event goes out, so an observer reading getTotalSize
        // during dispatch gets the new total.
        totalSize = res;
        filesState.setValue(new Event<>(files));
    }

}
