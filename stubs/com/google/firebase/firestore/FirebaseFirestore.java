// Stand-in for Cloud Firestore, not the real library: a local document store read from the JSON
// file named by the system property "firestore.store" (default stubs/firestore.json), one object
// keyed by document path.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    /** Joins path parts, dropping empty segments (leading, trailing or doubled slashes). */
    static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            for (String seg : part.split("/")) {
                if (!seg.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : "/").append(seg);
                }
            }
        }
        return sb.toString();
    }
}
