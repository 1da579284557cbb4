// Stand-in for Cloud Firestore (com.google.firebase.firestore): a value the store fills in itself.
package com.google.firebase.firestore;

public class FieldValue {
    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
