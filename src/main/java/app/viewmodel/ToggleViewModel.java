/*
 * Drives a two-stage toggle: primary flips between on and off, and turning it off through
 * togglePrimary also emits a one-shot secondary event.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToggleViewModel extends ViewModel {
    private MutableLiveData<Event<Boolean>> primaryState = new MutableLiveData<>();
    public LiveData<Event<Boolean>> primary = primaryState;

    private MutableLiveData<Event<Boolean>> secondaryState = new MutableLiveData<>();
    public LiveData<Event<Boolean>> secondary = secondaryState;

    public void resetPrimary() {
        primaryState.setValue(new Event<>(false));
    }

    // A second toggle while primary is on switches it off and fires the secondary event
    public void togglePrimary() {
        // No value yet counts as off, so the first toggle turns primary on.
        if(primaryState.getValue() != null) {
            if(primaryState.getValue().peekContent()) {
                // Primary is set off before secondary fires, so a secondary observer reading
                // primary sees it off.
                primaryState.setValue(new Event<>(false));
                secondaryState.setValue(new Event<>(true));
            } else {
                primaryState.setValue(new Event<>(true));
            }
        } else {
            primaryState.setValue(new Event<>(true));
        }
    }
}
