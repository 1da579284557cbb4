/*
 * Fetches the Firebase installation ID asynchronously, then adds a record to the Firestore
 * "installs" collection. The record holds a fixed bundle string, the given referrer, that ID and a
 * server timestamp. Failures at either step are only logged or printed, and nothing is reported
 * back to the caller.
 */
package app.analytics

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.installations.FirebaseInstallations
import com.beltarix.pro.utils.Installs
import logging.AppLogger

object ReferrerRecorder {
    fun saveReferrer(utmSource: String) {

        FirebaseInstallations.getInstance().id.addOnSuccessListener { firebaseId ->
            AppLogger.tag("FirestoreReferrer").log("getFirebaseId success = $firebaseId")

            val db = FirebaseFirestore.getInstance()
            val firestoreInstalls = db.collection("installs")
            // This is a placeholder that Firestore replaces with the server's time on write, not
            // the device clock.
            val timestamp = FieldValue.serverTimestamp()
            val installs = Installs(
                bundle = "com.beltarix.pro",
                referer = utmSource,
                firebase_id = firebaseId,
                timestamp = timestamp
            )
            // add() creates a document with a generated ID, so each call stores a separate record,
            // even for the same installation.
            firestoreInstalls.add(installs)
                .addOnSuccessListener {
                    AppLogger.tag("FirestoreReferrer").log("getFirebaseId success = $firebaseId")
                }.addOnFailureListener {
                    AppLogger.tag("FirestoreReferrer").log("getFirebaseId failure")
                    it.printStackTrace()
                }
        }.addOnFailureListener {
            it.printStackTrace()
        }

    }
}
