// Stand-in for Cloud Firestore (com.google.firebase.firestore): where a document was stored.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }
}
