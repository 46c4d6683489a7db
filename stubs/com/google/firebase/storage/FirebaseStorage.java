// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): objects are files under the
// folder named by the system property "firebase.storage.dir" (unset: every object is missing).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root reference (path "/"). */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
