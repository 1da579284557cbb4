/*
 * Three independent SharedExitViewModel channels carry integers for a result code, an access
 * answer and an app exit. resultCode turns the enum into its ordinal, so reordering ResultCodes
 * changes the numbers observers receive. The other two accept any int unchecked. All setters use
 * setValue, so main thread only.
 */
package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.SingleEventLiveData;

public class SharedExitViewModel extends ViewModel {
    private final SingleEventLiveData<Integer> resultCode = new SingleEventLiveData<>();
    private final SingleEventLiveData<Integer> allowAccess = new SingleEventLiveData<>();
    private final SingleEventLiveData<Integer> appExit = new SingleEventLiveData<>();

    public void resultCode(ResultCodes code) {
        // RESULT_OK is sent as 1, RESULT_CANCELED as 0; a null code throws NullPointerException.
        resultCode.setValue(code.ordinal());
    }

    public LiveData<Integer> getResultCode(){
        return resultCode;
    }

    public void setAllowAccess(int isAllow) {
        allowAccess.setValue(isAllow);
    }

    public LiveData<Integer> getAllowAccess(){
        return allowAccess;
    }

    public void setAppExit(int isAppExit) {
        appExit.setValue(isAppExit);
    }

    public LiveData<Integer> getAppExit(){
        return appExit;
    }
}
