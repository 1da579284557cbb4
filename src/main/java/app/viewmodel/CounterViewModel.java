/*
 * Holds two counters and a result code for the UI, each exposed read-only and sent through
 * single-event LiveData so each value set reaches an observer once.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class CounterViewModel extends ViewModel {

    private final SingleEventLiveData<Integer> resultCode = new SingleEventLiveData<>();
    private final SingleEventLiveData<Integer> firstCounter = new SingleEventLiveData<>();
    private final SingleEventLiveData<Integer> secondCounter = new SingleEventLiveData<>();

    public LiveData<Integer> getFirstCounter() {
        return firstCounter;
    }

    public LiveData<Integer> getSecondCounter() {
        return secondCounter;
    }

    public LiveData<Integer> getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        // Stored as the enum ordinal, so RESULT_CANCELED becomes 0 and RESULT_OK becomes 1;
        // reordering ResultCode changes these values.
        this.resultCode.setValue(resultCode.ordinal());
    }

    public void setFirstCounter(int firstCounter) {
        this.firstCounter.setValue(firstCounter);
    }

    public void setSecondCounter(int secondCounter) {
        this.secondCounter.setValue(secondCounter);
    }
}
