// Stand-in for the Firebase Realtime Database (its server is not served here): one tree in this
// process, shared by every reference, as the server is shared by every client. Values are kept
// as Boolean, String, Number or maps of them; an object is stored from its public fields.
// Listeners are called on the main thread, posted after the change, as the real client calls
// back asynchronously.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree. Nodes are never changed in place: a write copies the maps on its path. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final String[] path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** A key may hold none of . # $ [ ]: the real client refuses such a path too. */
    static String[] split(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid database path: " + path);
        }
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }

    static Object get(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value at path[i..]; empty maps are dropped, as the server drops them. */
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        Object child = put(copy.get(path[i]), path, i + 1, value);
        if (child == null) {
            copy.remove(path[i]);
        } else {
            copy.put(path[i], child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    /** Turns what the app hands to setValue into tree values. */
    static Object toTree(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof Number) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toTree(e.getValue());
                if (v != null) {
                    node.put(String.valueOf(e.getKey()), v);
                }
            }
        } else {
            for (Field f : value.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                try {
                    Object v = toTree(f.get(value));
                    if (v != null) {
                        node.put(f.getName(), v);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read field " + f, e);
                }
            }
        }
        return node.isEmpty() ? null : Collections.unmodifiableMap(node);
    }

    synchronized void write(String[] path, Object value) {
        Object before = root;
        root = put(root, path, 0, toTree(value));
        for (Registration r : registrations) {
            Object now = get(root, r.path);
            if (!Objects.equals(get(before, r.path), now)) {
                deliver(r, now);
            }
        }
    }

    synchronized void listen(String[] path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener);
        if (!once) {
            registrations.add(r);
        }
        deliver(r, get(root, path));
    }

    synchronized void unlisten(String[] path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && Arrays.equals(r.path, path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Posts the value to the main thread; a listener removed before then is not called. */
    private static void deliver(final Registration r, Object value) {
        final DataSnapshot snapshot =
                new DataSnapshot(r.path.length == 0 ? null : r.path[r.path.length - 1], value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r.active) {
                    r.listener.onDataChange(snapshot);
                }
            }
        });
    }
}
