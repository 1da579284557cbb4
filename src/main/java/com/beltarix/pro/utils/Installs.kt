/*
 * Install record whose timestamp is a Firestore FieldValue write sentinel.
 */
package com.beltarix.pro.utils

import androidx.annotation.Keep
import com.google.firebase.firestore.FieldValue

@Keep
data class Installs(val bundle: String, val referer: String, val firebase_id: String, val timestamp: FieldValue)
{
}
