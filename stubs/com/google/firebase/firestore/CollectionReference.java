// Stand-in for Firestore's CollectionReference, not the real library: a path in the local store.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = FirebaseFirestore.join(path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(FirebaseFirestore.join(path, id));
    }
}
