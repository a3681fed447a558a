// Stand-in for Firebase Storage (not served here): cloud storage kept as files under one local
// folder. The folder is the System property "moneylist.storage.dir", read at each operation,
// defaulting to <java.io.tmpdir>/moneylist-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    static final String DIR_PROPERTY = "moneylist.storage.dir";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File rootDir() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "moneylist-storage");
        }
        return new File(dir);
    }
}
