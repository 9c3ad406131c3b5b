// Stand-in for the Firebase Realtime Database's DataSnapshot (cloud database; rebuilt in memory).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An immutable copy of the data at a location when it was read. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** The data at a path below this one (it may have several segments); empty if there is none. */
    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.parsePath(path);
        Object child = node;
        for (String key : keys) {
            child = child instanceof TreeMap ? ((TreeMap<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap<?, ?>) node).size() : 0;
    }

    /** The direct children, in Firebase key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
                String key = (String) entry.getKey();
                children.add(new DataSnapshot(ref.child(key), entry.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * The data as Map, List (children keyed 0..n, mostly dense), String, Long, Double or Boolean;
     * null when there is none.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /** The data mapped to the class as Firebase does (beans through their properties). */
    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(FirebaseDatabase.toPlain(node), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
