// Stand-in for Firebase Realtime Database (not served here): an in-memory JSON-like tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Children order: keys that parse as 32-bit ints first, numerically; then the rest as Strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null && !ia.equals(ib)) return ia.compareTo(ib);
        if (ia != null && ib == null) return -1;
        if (ia == null && ib != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final String COUNTER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Gson gson = new Gson();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root; // null, a leaf (String/Long/Double/Boolean) or a TreeMap<String, Object>
    private boolean persistenceEnabled;
    private long lastPushTime = -1;
    private int pushCounter;

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(new ArrayList<>(), path));
    }

    /**
     * The flag is only stored and nothing is kept on disk, unlike Firebase, which caches data on
     * the device when persistence is on.
     */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        if (path == null) return out;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) out.add(segment);
        }
        return out;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Fixed-width, order-preserving key: 8 chars of time, 4 chars of a per-millisecond counter.
    synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        } else if (++pushCounter >= 52 * 52 * 52 * 52) {
            lastPushTime++;
            pushCounter = 0;
        }
        char[] key = new char[12];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        int counter = pushCounter;
        for (int i = 11; i >= 8; i--) {
            key[i] = COUNTER_CHARS.charAt(counter % 52);
            counter /= 52;
        }
        return new String(key);
    }

    void setValue(List<String> path, Object value) {
        synchronized (this) {
            Object node = value == null ? null : toNode(gson.toJsonTree(value));
            root = setAt(root, path, 0, node);
            for (Registration r : registrations) {
                if (isPrefix(r.path, path) || isPrefix(path, r.path)) post(r);
            }
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = setAt(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() == 1 && object.has(".sv") && object.get(".sv").isJsonPrimitive()
                    && "timestamp".equals(object.get(".sv").getAsString())) {
                return System.currentTimeMillis();
            }
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < array.size(); i++) {
                Object child = toNode(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        BigDecimal number = primitive.getAsBigDecimal();
        if (number.stripTrailingZeros().scale() <= 0) {
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                // too large for a Long: kept as a Double below
            }
        }
        return number.doubleValue();
    }

    // Takes an immutable copy of the data at the query's path, filtered when the query asks for it.
    @SuppressWarnings("unchecked")
    synchronized DataSnapshot snapshot(Query query) {
        String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
        Object data = copy(find(root, query.path));
        if (query.orderBy != null && query.equalTo != null) {
            TreeMap<String, Object> matches = new TreeMap<>(KEY_ORDER);
            if (data instanceof TreeMap) {
                for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) data).entrySet()) {
                    Object value = find(entry.getValue(), split(new ArrayList<>(), query.orderBy));
                    // Values are compared as strings, so equalTo("7") also matches the number 7,
                    // unlike Firebase, where a string only matches string values.
                    if (value != null && !(value instanceof Map) && query.equalTo.equals(String.valueOf(value))) {
                        matches.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            data = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(key, data);
    }

    @SuppressWarnings("unchecked")
    static Object find(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<String, Object>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            out.put(entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    void addSingleListener(Query query, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot(query)));
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query.path, listener);
        registrations.add(registration);
        post(registration);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    /**
     * onCancelled is never called, unlike Firebase, which calls it when a read is denied by
     * security rules.
     */
    private void post(Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            synchronized (this) {
                if (!registrations.contains(registration)) return;
                snapshot = snapshot(new Query(registration.path, null, null));
            }
            registration.listener.onDataChange(snapshot);
        });
    }
}
