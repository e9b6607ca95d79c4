/* Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): fields as JSON values, arrays as lists. */
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DocumentSnapshot {
    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        if (data == null || !data.has(field)) return null;
        Object value = data.opt(field);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(array.opt(i));
            return list;
        }
        // Maps stay JSONObject and small whole numbers stay Integer here; Firestore returns Map
        // and Long.
        return value == JSONObject.NULL ? null : value;
    }
}
