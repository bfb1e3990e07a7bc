package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Firebase Storage (not served): the default app's bucket, kept as a folder on this
 * machine (system property storage.dir, default "storage"). The school API stand-in serves the
 * stored files back under https://firebasestorage.googleapis.com.
 */
public class FirebaseStorage {

    final String bucket;
    final File root;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
        this.root = new File(System.getProperty("storage.dir", "storage"), bucket);
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance().getOptions().getStorageBucket());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
