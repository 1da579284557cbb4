/*
 * Exposes call-log rows from a content-provider LiveData together with a loading flag.
 * fetchCallLogs raises the flag and asks the LiveData to query; nothing here lowers it again, so
 * the UI must call setFinishLoading once the list arrives or the flag stays true.
 */
package com.beltarix.pro.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsCallsLiveData;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsData;

import java.util.List;

public class CallLogsViewModel extends AndroidViewModel {
        private CallLogsCallsLiveData logsCallsLiveData;
        private MutableLiveData<Boolean> _isLoading;

        public CallLogsViewModel(@NonNull Application application) {
            super(application);
            // Built from the application's base context rather than an Activity's, so it can
            // outlive the screens that observe it.
            logsCallsLiveData = new CallLogsCallsLiveData(this.getApplication().getBaseContext());
            _isLoading = new MutableLiveData<>(false);
        }

        public void fetchCallLogs() {
            _isLoading.setValue(true);
            logsCallsLiveData.getContentProviderValue();
        }

        public LiveData<List<CallLogsData>> getCallLogs() {
            return logsCallsLiveData;
        }

        public LiveData<Boolean> isLoading() {
            return _isLoading;
        }

        public void setFinishLoading() {
            _isLoading.setValue(false);
        }
}
