// Stand-in for the Firebase Realtime Database client (its server is not served here): the value
// at one path at one moment. Tree nodes are never changed once stored, so holding one is enough.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String[] parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.length == 0 ? key : parts[parts.length - 1],
                FirebaseDatabase.get(value, parts));
    }

    public boolean exists() {
        return value != null;
    }

    /** A Boolean, String or Number for a leaf, a new Map for a node, null when absent. */
    public Object getValue() {
        return copy(value);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
