/*
 * Exposes phone contacts from a content-provider LiveData with a loading flag. fetchContacts sets
 * the flag to true and triggers the query. The flag returns to false only when setFinishLoading is
 * called, so the screen observing the contacts must call it when results land.
 */
package com.beltarix.pro.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.ContactData;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.ContactsLiveData;

import java.util.List;

public class ContactsViewModel extends AndroidViewModel {
    private ContactsLiveData contactsLiveData;
    private MutableLiveData<Boolean> _isLoading;

    public ContactsViewModel(@NonNull Application application) {
        super(application);
        // Uses the application's base context, so the LiveData does not depend on any one
        // Activity.
        contactsLiveData = new ContactsLiveData(this.getApplication().getBaseContext());
        _isLoading = new MutableLiveData<>(false);
    }

    public void fetchContacts() {
        _isLoading.setValue(true);
        contactsLiveData.getContentProviderValue();
    }

    public LiveData<List<ContactData>> getContacts() {
        return contactsLiveData;
    }

    public LiveData<Boolean> isLoading() {
        return _isLoading;
    }

    public void setFinishLoading() {
        _isLoading.setValue(false);
    }

}
