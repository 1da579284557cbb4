/*
 * Saves and loads the list of GroupingResult as one Gson-encoded JSON string in the private
 * "photos" preferences.
 */
package com.zaldarex.duplicatesfinder.storage

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult

class DuplicatesImagesStorage(private val context: Context) {

    private val gson = Gson()

    private val STORAGE_NAME_PHOTOS = "photos"
    private val KEY_GROUP_FILES = "group_files"

    private fun getSharedPreferences(prefsName: String): SharedPreferences {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    /**
     * The preferences are looked up on first access, not when the object is constructed.
     */
    private val photosPrefs: SharedPreferences by lazy {
        getSharedPreferences(STORAGE_NAME_PHOTOS)
    }

    /**
     * Uses the reified extension below so that Gson builds GroupingResult objects inside the list.
     */
    fun getGroupingResult() =
        gson.fromJson<List<GroupingResult>>(photosPrefs.getString(KEY_GROUP_FILES, "")!!)


    /**
     * Replaces the whole stored list and writes it asynchronously with apply.
     */
    fun setGroupingResult(value: List<GroupingResult>) {
        photosPrefs.edit().putString(KEY_GROUP_FILES, gson.toJson(value)).apply()
    }

    // Deserializes using the reified generic type, keeping type arguments of collections
    inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson(json, object : TypeToken<T>() {}.type)
}
