// Stand-in for the Firebase Realtime Database's DatabaseReference (cloud database; rebuilt in memory).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location in the in-memory tree of FirebaseDatabase. */
public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    /** A location below this one; the path may have several segments ("a/b/c"). */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key: unique, and later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here. Beans are stored by their properties, Lists as children "0", "1",
     * ..., Maps as children; null (or an empty list or map) removes the data.
     */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, CustomClassMapper.serialize(value));
        return apply(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Sets each child path given as a key (relative, may contain '/') to its value. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Overlapping keys such as "a" and "a/b" pass here, unlike Firebase, which throws for
            // them; they are written in iteration order, so a later entry can overwrite part of an
            // earlier one.
            writes.put(child(entry.getKey()).path, CustomClassMapper.serialize(entry.getValue()));
        }
        return apply(writes);
    }

    /** Calls the listener once, on the main looper, with the data here at that moment. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleValueListener(this, listener);
    }

    /** Calls the listener with the data here now, and again after each change, on the main looper. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener);
        return listener;
    }

    /** Firebase's one-time read; here the task is already complete with the data here now. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(this, database.read(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeValueListener(this, listener);
    }

    @Override
    public String toString() {
        // The host is fixed here, whereas Firebase builds this string from the database URL the
        // app is configured with.
        StringBuilder url = new StringBuilder("https://local-stand-in.firebaseio.com");
        for (String key : path) {
            url.append('/').append(key);
        }
        return path.isEmpty() ? url.append('/').toString() : url.toString();
    }

    private Task<Void> apply(Map<List<String>, Object> writes) {
        // The task always succeeds here, one main-looper turn after the write is applied; Firebase
        // completes it only when the server confirms the write, and fails it if the server rejects
        // it.
        database.write(writes);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return new String(id);
    }
}
