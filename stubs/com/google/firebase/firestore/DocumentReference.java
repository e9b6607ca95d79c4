/* Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): a listener gets the document once. */
package com.google.firebase.firestore;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        listener.onEvent(new DocumentSnapshot(firestore.documents.get(path)), null);
        return () -> { };
    }
}
