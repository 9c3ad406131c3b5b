// Stand-in for the Firebase Realtime Database's FirebaseDatabase (cloud database; rebuilt in memory).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One in-memory JSON tree for the whole process, standing in for the database server. A node is
 * a leaf (String, Long, Double, Boolean) or a TreeMap of children in Firebase key order; empty
 * nodes are not kept. Writes apply at once; listeners and task completions are posted to the main
 * looper, as Firebase delivers them.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Firebase's child order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = tryParseInt(a);
            Integer ib = tryParseInt(b);
            if (ia != null && ib != null) {
                int c = Integer.compare(ia, ib);
                return c != 0 ? c : a.compareTo(b);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final Object lock = new Object();
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * One instance serves the whole process with no app set-up; Firebase's getInstance throws
     * unless a default FirebaseApp has been initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    /** Test hook: empties the tree and drops every listener. */
    public static void resetForTests() {
        synchronized (INSTANCE.lock) {
            INSTANCE.root = new TreeMap<>(KEY_ORDER);
            for (Registration registration : INSTANCE.registrations) {
                registration.active = false;
            }
            INSTANCE.registrations.clear();
        }
    }

    // ---- the tree ----

    /** A deep copy of the node at path, or null when there is none. */
    Object read(List<String> path) {
        synchronized (lock) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof TreeMap)) {
                    return null;
                }
                node = ((TreeMap<?, ?>) node).get(key);
            }
            if (node instanceof TreeMap && ((TreeMap<?, ?>) node).isEmpty()) {
                return null;
            }
            return copy(node);
        }
    }

    /** Writes each (path, plain value) pair, then notifies once per path. Null removes. */
    void write(Map<List<String>, Object> writes) {
        synchronized (lock) {
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                put(write.getKey(), toNode(write.getValue()));
            }
            for (List<String> path : writes.keySet()) {
                for (Registration registration : registrations) {
                    if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                        post(registration);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object node) {
        if (path.isEmpty()) {
            root = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> parent = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(parent);
            Object next = parent.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (node == null) {
                    return;
                }
                next = new TreeMap<String, Object>(KEY_ORDER);
                parent.put(path.get(i), next);
            }
            parent = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (node != null) {
            parent.put(last, node);
            return;
        }
        parent.remove(last);
        // prune the parents left empty
        for (int i = path.size() - 2; i >= 0 && parent.isEmpty(); i--) {
            parent = parents.get(i);
            parent.remove(path.get(i));
        }
    }

    /** Plain value (as CustomClassMapper.serialize gives) to node form. */
    private static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    String key = (String) entry.getKey();
                    validateKey(key);
                    Object child = toNode(entry.getValue());
                    if (child != null) {
                        children.put(key, child);
                    }
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object child = toNode(list.get(i));
                    if (child != null) {
                        children.put(String.valueOf(i), child);
                    }
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid value: Value cannot be NaN, Inf or -Inf.");
            }
            // the server keeps numbers as JSON: a whole double reads back as a Long
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) {
                return (long) d;
            }
        }
        return value;
    }

    /** Node to what DataSnapshot.getValue() gives: Map, List, String, Long, Double, Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<?, ?> children = (TreeMap<?, ?>) node;
        boolean allIntegerKeys = true;
        int maxKey = 0;
        for (Object key : children.keySet()) {
            Integer index = tryParseInt((String) key);
            if (index == null) {
                allIntegerKeys = false;
                break;
            }
            maxKey = Math.max(maxKey, index);
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            List<Object> list = new ArrayList<>(maxKey + 1);
            for (int i = 0; i <= maxKey; i++) {
                list.add(toPlain(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new java.util.HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    // ---- listeners ----

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean active = true;
        boolean delivered;
        Object last;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    void addValueListener(DatabaseReference ref, ValueEventListener listener) {
        synchronized (lock) {
            Registration registration = new Registration(ref.path, listener);
            registrations.add(registration);
            post(registration);
        }
    }

    void removeValueListener(DatabaseReference ref, ValueEventListener listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.path.equals(ref.path)) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    void addSingleValueListener(final DatabaseReference ref, final ValueEventListener listener) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(ref, read(ref.path)));
            }
        });
    }

    /** Delivers the registration's current value, unless it is the value it last delivered. */
    private void post(final Registration registration) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (lock) {
                    if (!registration.active) {
                        return;
                    }
                    value = read(registration.path);
                    if (registration.delivered && Objects.equals(value, registration.last)) {
                        return;
                    }
                    registration.delivered = true;
                    registration.last = value;
                }
                registration.listener.onDataChange(new DataSnapshot(
                        new DatabaseReference(FirebaseDatabase.this, registration.path), value));
            }
        });
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    // ---- paths and keys ----

    static List<String> parsePath(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!isValidKey(key)) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(key);
        }
        return keys;
    }

    private static void validateKey(String key) {
        if (key.isEmpty() || key.indexOf('/') >= 0 || !isValidKey(key)) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    private static boolean isValidKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                return false;
            }
        }
        return true;
    }

    static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Firebase's integer-key test: an optional '-', digits only, within int range. */
    static Integer tryParseInt(String s) {
        if (s.isEmpty() || s.length() > 11) {
            return null;
        }
        int i = 0;
        boolean negative = false;
        if (s.charAt(0) == '-') {
            if (s.length() == 1) {
                return null;
            }
            negative = true;
            i = 1;
        }
        long number = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            number = number * 10 + (c - '0');
        }
        if (negative) {
            return -number < Integer.MIN_VALUE ? null : (int) -number;
        }
        return number > Integer.MAX_VALUE ? null : (int) number;
    }
}
