/*
 * Turns the snapshot listener of one Firestore document into an Observable of the node masks it
 * lists. Each subscriber registers its own listener, gets a fresh read-only list on every
 * snapshot, sees the stream end on a listener error, and has the listener removed when it
 * disposes.
 */
package dssl.client.firebase.firestore;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

public final class FirestoreKt {
    /** The document whose "masks" field lists the cloud nodes under maintenance ("*" for all). */
    public static final String MAINTENANCE_DOCUMENT = "maintenance/nodes";
    public static final String MASKS_FIELD = "masks";

    private FirestoreKt() {
    }

    /** The node masks, on every change of the document; an empty list while there is none. */
    public static Observable<List<String>> getNodesUnderMaintenanceObservable(FirebaseFirestore firestore) {
        return Observable.create(emitter -> {
            ListenerRegistration registration = firestore.document(MAINTENANCE_DOCUMENT)
                    .addSnapshotListener((snapshot, error) -> {
                        if (error != null) {
                            // tryOnError skips the error, rather than raising it elsewhere, when
                            // the stream is already disposed.
                            emitter.tryOnError(error);
                            return;
                        }
                        List<String> masks = new ArrayList<>();
                        // A null snapshot, an absent field or a field that is not a list all emit
                        // an empty list, not an error.
                        Object value = snapshot == null ? null : snapshot.get(MASKS_FIELD);
                        if (value instanceof List) {
                            for (Object mask : (List<?>) value) {
                                // Null entries are skipped and other entries are kept as their
                                // toString text, so a numeric mask becomes its digits.
                                if (mask != null) masks.add(mask.toString());
                            }
                        }
                        emitter.onNext(Collections.unmodifiableList(masks));
                    });
            emitter.setCancellable(registration::remove);
        });
    }
}
