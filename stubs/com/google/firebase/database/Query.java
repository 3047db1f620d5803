// Stand-in for Firebase Realtime Database (not served here): a read of a path, optionally filtered
// to the children whose given child equals a value.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final String orderBy;
    final String equalTo;

    Query(List<String> path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String childKey) {
        return new Query(path, childKey, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addSingleListener(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(path, listener);
    }
}
