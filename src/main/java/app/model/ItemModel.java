/*
 * Plain data holder for a title, description and count that Gson serialises under the short JSON
 * keys "a", "b" and "c"; toString returns that JSON text.
 */
package app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ItemModel {
    @SerializedName("a")
    public String title;
    @SerializedName("b")
    public String description;
    @SerializedName("c")
    public int count;

    public ItemModel(String title, String description, int count) {
        this.title = title;
        this.description = description;
        this.count = count;
    }


    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
