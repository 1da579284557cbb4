/*
 * Publishes a list of screenshot paths as an Event and records the total byte size of the files
 * they name. The size is summed first, the list is posted with setValue, and getTotalFileSize
 * returns the sum from the latest call.
 */
package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.Event;

import java.io.File;
import java.util.ArrayList;

public class ListOfScreenshotChangeViewModel extends ViewModel {
    private MutableLiveData<Event<ArrayList<String>>> _currentListOfScreenshot = new MutableLiveData<>();
    public LiveData<Event<ArrayList<String>>> CurrentListOfScreenstot = _currentListOfScreenshot;
    private long totalFileSize;

    public void setCurrentListOfScreenstot(ArrayList<String> listOfscreenshot ) {
        long size =0;
        // Paths that do not name an existing regular file add nothing: files of 1000 and 2500
        // bytes plus one missing path give 3500; an empty list gives 0.
        for (String filePath : listOfscreenshot) {
            File file = new File(filePath);
            if(file.isFile() && file.exists()) {
                size += file.length();
            }
        }
        _currentListOfScreenshot.setValue(new Event<>(listOfscreenshot));
        totalFileSize = size;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }
}
