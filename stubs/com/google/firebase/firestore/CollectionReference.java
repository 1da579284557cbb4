// Stand-in for Cloud Firestore (com.google.firebase.firestore): a collection kept in memory; add
// stores the document under a new id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final String path;
    private final Map<String, Object> documents = new LinkedHashMap<>();

    CollectionReference(String path) {
        this.path = path;
    }

    public synchronized Task<DocumentReference> add(Object data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        documents.put(id, data);
        return Tasks.forResult(new DocumentReference(path + "/" + id));
    }
}
