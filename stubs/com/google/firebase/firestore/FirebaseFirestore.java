/*
 * Stand-in for Cloud Firestore (not served by the registry). Its documents come from a JSON data
 * file, {"collection/document": {"field": value, ...}, ...}: the file named by the system property
 * "firebase.firestore.file", else stubs/firebase/firestore.json under the working directory. Each
 * getInstance() reads the file anew.
 */
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseFirestore {
    final Map<String, JSONObject> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        FirebaseFirestore firestore = new FirebaseFirestore();
        File file = new File(System.getProperty("firebase.firestore.file", "stubs/firebase/firestore.json"));
        if (file.isFile()) {
            try {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                    String path = it.next();
                    firestore.documents.put(path, all.getJSONObject(path));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad Firestore data file " + file, e);
            }
        }
        return firestore;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }
}
