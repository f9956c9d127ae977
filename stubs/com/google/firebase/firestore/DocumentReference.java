// Stand-in for Firestore's DocumentReference, not the real library: get() reads the local JSON
// store (system property "firestore.store", default stubs/firestore.json) on each call and answers
// through a real Task; a store that cannot be read fails the Task.
package com.google.firebase.firestore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        File store = new File(System.getProperty("firestore.store", "stubs/firestore.json"));
        try {
            JsonNode root = new ObjectMapper().readTree(store);
            if (root == null || !root.isObject()) {
                throw new IOException("Firestore store is not a JSON object: " + store);
            }
            return Tasks.forResult(new DocumentSnapshot(root.get(path)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
