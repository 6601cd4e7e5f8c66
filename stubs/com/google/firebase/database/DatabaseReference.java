/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
 * Writes complete at once; listeners are told on the main looper, never inside the call.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Path segments are not checked here, so keys containing '.', '#', '$', '[' or ']' are
     * accepted; Firebase throws a DatabaseException for such a path.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /** Stores the value here (a bean as the map of its properties); null removes the node. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (database) {
            Object tree = toTree(value);
            if (path.isEmpty()) {
                database.root.clear();
                if (tree instanceof Map) database.root.putAll((Map<String, Object>) tree);
            } else {
                List<Map<String, Object>> parents = new ArrayList<>();
                Map<String, Object> node = database.root;
                for (String segment : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object next = node.get(segment);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        node.put(segment, next);
                    }
                    node = (Map<String, Object>) next;
                }
                String last = path.get(path.size() - 1);
                if (tree == null) node.remove(last);
                else node.put(last, tree);
                // A parent left without children goes too, as in the real tree.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            }
            // Listeners are told even when their value did not change; Firebase raises a value
            // event only when the data at the listener's path changes.
            for (Registration registration : database.listeners) {
                int common = Math.min(path.size(), registration.path.size());
                if (path.subList(0, common).equals(registration.path.subList(0, common))) {
                    deliver(registration);
                }
            }
        }
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            Registration registration = new Registration(path, listener);
            database.listeners.add(registration);
            deliver(registration);
        }
        return listener;
    }

    /** Stops the listener added here; what it has not been told yet it is not told. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            for (Iterator<Registration> it = database.listeners.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.path.equals(path)) it.remove();
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(copy(valueAt(registration.path)));
        database.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (database) {
                    if (!database.listeners.contains(registration)) return;
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private Object valueAt(List<String> at) {
        Object node = database.root;
        for (String segment : at) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Strings, booleans and numbers stay; maps and beans (getX and isX give x) become maps. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(map, (String) entry.getKey(), toTree(entry.getValue()));
                }
            } else {
                // Only public getters are read here, not public fields, and annotations such as
                // Exclude are ignored; Firebase's mapper also stores public fields and honours
                // those annotations.
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                            || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                        continue;
                    }
                    putChild(map, Introspector.decapitalize(name.substring(prefix)), toTree(method.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) map.put(key, child);
    }
}
