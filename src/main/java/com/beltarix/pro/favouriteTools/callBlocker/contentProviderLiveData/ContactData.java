/*
 * Holds one contact as read from the contacts provider: id, display name, phone numbers, a map of
 * profiles, photo and thumbnail URIs, and a checked flag for lists. Getters hand out the live list
 * and map, not copies, and the setters replace them by reference. equals and hashCode cover every
 * field except the checked flag, which lets a diff treat two objects that differ only in selection
 * as having the same content.
 */
package com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactData {
    private long id = 0;
    /**
     * These defaults keep name, numbers and profiles non-null for equals and hashCode, which call
     * methods on them without null checks, as long as no setter stores null.
     */
    private String name = "";
    private List<String> numbers = new ArrayList<>();
    private Map<String, String> profiles = new HashMap<>();
    private Uri photoUri = null;
    private Uri thumbnailUri = null;
    private boolean isChecked;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public Map<String, String> getProfiles() {
        return profiles;
    }

    public void setProfiles(Map<String, String> profiles) {
        this.profiles = profiles;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri uri) {
        thumbnailUri = uri;
    }

    /**
     * Looks only at the profiles map for the phone content item type. The numbers list plays no
     * part, so a contact with numbers but no such profile key gives false.
     */
    public boolean hasNumber() {
        return profiles.containsKey(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactData that = (ContactData) o;

        if (id != that.id) return false;
        if (!name.equals(that.name)) return false;
        if (!numbers.equals(that.numbers)) return false;
        if (!profiles.equals(that.profiles)) return false;
        if (photoUri != null ? !photoUri.equals(that.photoUri) : that.photoUri != null)
            return false;
        return thumbnailUri != null ? thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, multiplying the running result by 31 at each step,
        // so equal objects hash alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + numbers.hashCode();
        result = 31 * result + profiles.hashCode();
        result = 31 * result + (photoUri != null ? photoUri.hashCode() : 0);
        result = 31 * result + (thumbnailUri != null ? thumbnailUri.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ContactData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", numbers=" + numbers +
                ", profiles=" + profiles +
                ", photoUri=" + photoUri +
                ", thumbnailUri=" + thumbnailUri +
                ", isChecked=" + isChecked +
                '}';
    }
}
