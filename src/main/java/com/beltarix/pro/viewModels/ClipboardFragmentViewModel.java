/*
 * Toggles a clipboard edit mode held as Event-wrapped booleans. The first call to
 * setCurrentClipboardEdited, or a call while the flag is false, turns editing on. A call while it
 * is true turns editing off and fires applyChanges. discardClipboardChanges turns editing off
 * without firing applyChanges.
 */
package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.Event;

public class ClipboardFragmentViewModel extends ViewModel {
    private MutableLiveData<Event<Boolean>> _isCurrentClipboardEdited = new MutableLiveData<>();
    public LiveData<Event<Boolean>> isCurrentClipboardEdited = _isCurrentClipboardEdited;

    private MutableLiveData<Event<Boolean>> _applyChanges = new MutableLiveData<>();
    public LiveData<Event<Boolean>> applyChanges = _applyChanges;


    /**
     * Trace: no value yet → edited true; call again → edited false and applyChanges true;
     * peekContent reads the current flag before deciding.
     */
    public void setCurrentClipboardEdited() {
        if (_isCurrentClipboardEdited.getValue() != null) {
            if (_isCurrentClipboardEdited.getValue().peekContent()){
                _isCurrentClipboardEdited.setValue(new Event<>(false));

                _applyChanges.setValue(new Event<>(true));
            }else
                _isCurrentClipboardEdited.setValue(new Event<>(true));
        } else
            _isCurrentClipboardEdited.setValue(new Event<>(true));
    }

    public void  discardClipboardChanges() {
        _isCurrentClipboardEdited.setValue(new Event<>(false));
    }
}
