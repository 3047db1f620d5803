// Stand-in for Firebase Realtime Database (not served here): an immutable copy of the data at a path.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final String key;
    private final Object data; // a private copy: never changed after construction

    DataSnapshot(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return toValue(data);
    }

    public <T> T getValue(Class<T> cls) {
        Object value = getValue();
        // Mapping goes through Gson, which reads and writes fields directly, unlike Firebase,
        // which maps through public getters, setters and fields.
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), cls);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof TreeMap) {
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) data).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public boolean hasChildren() {
        return data instanceof TreeMap && !((TreeMap<?, ?>) data).isEmpty();
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.split(new ArrayList<>(), path);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.find(data, segments));
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        boolean isList = true;
        int index = 0;
        for (String childKey : map.keySet()) {
            // Only keys exactly 0, 1, 2 and so on give a List here, unlike Firebase, which also
            // turns mostly filled integer keys into a list with null gaps.
            if (!childKey.equals(String.valueOf(index++))) {
                isList = false;
                break;
            }
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(toValue(child));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.put(entry.getKey(), toValue(entry.getValue()));
        }
        return out;
    }
}
