// Stand-in for the Firebase Realtime Database's DatabaseReference (firebase-database, not served
// here): a path in the in-memory FirebaseDatabase stand-in.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public DatabaseReference child(String pathString) {
        String c = normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? c : path + "/" + c);
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        database.store(path, value);
        return Tasks.forResult(null);
    }
}
