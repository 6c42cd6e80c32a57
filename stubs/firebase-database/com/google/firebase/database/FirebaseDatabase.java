// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served here).
// A small in-memory realtime tree per database URL: values written with setValue are kept under
// their paths and the listeners watching those paths are told.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    /** The root node: nested HashMaps whose leaves are Long, Double, Boolean, String or List. */
    private final Map<String, Object> root = new HashMap<>();

    private final List<Watch> watches = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * Any string, null included, names a database here; the library checks the URL and throws a
     * DatabaseException for one it cannot parse.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = INSTANCES.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            INSTANCES.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---- used by DatabaseReference ----

    void write(List<String> path, Object value) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            List<Object> before = new ArrayList<>();
            for (Watch watch : watches) {
                before.add(related(watch.path, path) ? read(watch.path) : null);
            }
            put(path, normalize(value));
            for (int i = 0; i < watches.size(); i++) {
                Watch watch = watches.get(i);
                if (related(watch.path, path)) {
                    Object now = read(watch.path);
                    if (!Objects.equals(before.get(i), now)) {
                        calls.add(answer(watch.listener, now));
                    }
                }
            }
        }
        for (Runnable call : calls) {
            deliver(call);
        }
    }

    void readOnce(List<String> path, ValueEventListener listener) {
        Object value;
        synchronized (this) {
            value = read(path);
        }
        deliver(answer(listener, value));
    }

    void watch(List<String> path, ValueEventListener listener) {
        Object value;
        synchronized (this) {
            watches.add(new Watch(path, listener));
            value = read(path);
        }
        deliver(answer(listener, value));
    }

    synchronized void unwatch(List<String> path, ValueEventListener listener) {
        for (int i = watches.size() - 1; i >= 0; i--) {
            Watch watch = watches.get(i);
            if (watch.listener == listener && watch.path.equals(path)) {
                watches.remove(i);
            }
        }
    }

    // ---- the tree ----

    /** A copy of the value at the path, or null when nothing is there. */
    private Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        // A leaf value written at the root only clears the tree here, where the library would
        // store it as the root's value.
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) {
                    return; // nothing to remove below a leaf or a missing node
                }
                child = new HashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // A node without children does not exist, so empty parents go too.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Numbers become Long or Double, maps become HashMaps, and empty maps mean no value. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(normalize(item));
            }
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // Any other object is kept as it is, where the library turns a bean into a map of its
        // properties and throws for a type it cannot convert.
        return value;
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) node) {
                list.add(copy(item));
            }
            return list;
        }
        return node;
    }

    private static Runnable answer(final ValueEventListener listener, final Object value) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        };
    }

    /** Listeners are called on the main thread, as the real client does. */
    private static void deliver(Runnable call) {
        Looper main = Looper.getMainLooper();
        // When getMainLooper gives null, the listener runs at once on the calling thread; the
        // library delivers on the main thread.
        if (main == null) {
            call.run();
        } else {
            new Handler(main).post(call);
        }
    }

    private static final class Watch {
        final List<String> path;
        final ValueEventListener listener;

        Watch(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
