/*
 * Loads every contact that has a phone number, sorted by the primary sort key, and publishes the
 * list twice per load. The first list has no numbers, so it can show quickly; the second adds each
 * contact's numbers read from the phone table. Loading runs on a single-thread executor, so loads
 * triggered by successive changes run one after another, never at once. Both results go through
 * postValue, which ends in the overridden setValue on the main thread, where checks made on the
 * list already shown are copied onto the new list by contact id.
 */
package com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ContactsLiveData extends ContentProviderLiveData<List<ContactData>> {
    private static final Uri uri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * A single worker thread, so queued loads never overlap and two loads never post interleaved
     * lists.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public ContactsLiveData(Context context) {
        super(context, uri);
    }

    @Override
    public void getContentProviderValue() {
        // Without READ_CONTACTS no load starts and the current value stays as it is.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        executor.execute(() -> {
            Cursor cursor = null;
            try {
                String[] projection = new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                };

                cursor = context.getContentResolver().query(uri, projection, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
                if (cursor != null) {
                    int id = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int photoUri = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                    int photoThumbnailUri = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                    int hasPhones = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    List<ContactData> contactDataList = new ArrayList<>();
                    List<ContactData> fullContactDataList = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        // HAS_PHONE_NUMBER is read as text and parsed. Rows whose value is 0 are
                        // skipped, so only contacts with at least one number are listed.
                        if (Integer.parseInt(cursor.getString(hasPhones)) > 0) {

                            contactDataList.add(readContact(cursor, id, name, photoUri, photoThumbnailUri));
                            fullContactDataList.add(readContact(cursor, id, name, photoUri, photoThumbnailUri));
                        }
                    }

                    // The first post carries contacts that keep the empty number list they were
                    // created with; the second post carries separate contact objects with numbers.
                    postValue(contactDataList);

                    for (ContactData contactData : fullContactDataList) {//номера телефонов запрашиваются отдельно, после первой публикации списка
                        contactData.setNumbers(retrieveNumbers(Long.toString(contactData.getId())));
                    }
                    // postValue keeps only the latest pending value. If this call comes before the
                    // first list reaches the main thread, observers see only this full list.
                    postValue(fullContactDataList);
                }
            } finally {
                // The contacts cursor is closed even when a query for numbers throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

    }

    /**
     * Runs on the main thread for each post. The second post of a load carries new contact
     * objects, so the checks the user made on the first one are carried over by id.
     */
    @Override
    public void setValue(List<ContactData> contacts) {
        Set<Long> checkedIds = new HashSet<>();
        if (getValue() != null) {
            for (ContactData shown : getValue()) {
                if (shown.isChecked()) {
                    checkedIds.add(shown.getId());
                }
            }
        }
        // Checks are only added, never cleared. A contact checked in the shown list stays checked
        // in the new one, and contacts missing from the new list drop out along with their checks.
        if (contacts != null) {
            for (ContactData contact : contacts) {
                if (checkedIds.contains(contact.getId())) {
                    contact.setChecked(true);
                }
            }
        }
        super.setValue(contacts);
    }

    /** A contact from the cursor's current row, with no numbers yet. */
    private ContactData readContact(Cursor cursor, int id, int name, int photoUri, int photoThumbnailUri) {
        ContactData contact = new ContactData();
        contact.setId(cursor.getLong(id));
        contact.setName(cursor.getString(name));
        contact.setPhotoUri(retrievePhoto(cursor.getString(photoUri)));
        contact.setThumbnailUri(retrievePhoto(cursor.getString(photoThumbnailUri)));
        return contact;
    }

    /**
     * A null column value gives a null URI instead of being parsed.
     */
    private Uri retrievePhoto(String uri) {
        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * Returns numbers in cursor order. A null cursor gives an empty list, and the cursor is closed
     * even if reading fails.
     */
    private List<String> retrieveNumbers(String id) {
        Cursor phones = null;
        List<String> numbers;
        try {

            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            numbers = new ArrayList<>();

            while (phones != null && phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!numbers.contains(phoneNumber)) { // пропускаем повторяющиеся номера
                    numbers.add(phoneNumber);
                }
            }
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return numbers;
    }


}
