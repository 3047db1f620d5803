// Stand-in for Firebase Realtime Database (not served here): a path in the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.split(this.path, path));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        FirebaseDatabase.getInstance().setValue(path, value);
    }
}
