// Stand-in for Firestore's DocumentSnapshot, not the real library: holds one document's fields
// from the local store (null when the document is missing) and maps them with Jackson.
package com.google.firebase.firestore;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DocumentSnapshot {
    private final JsonNode data;

    DocumentSnapshot(JsonNode data) {
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null || !data.isObject()) {
            return null;
        }
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(data, valueType);
    }
}
