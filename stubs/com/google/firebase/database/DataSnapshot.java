/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): an immutable copy of the
 * value at a path, read back as it is stored or as a bean (through its setters).
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String segment : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The value as cls; a bean is filled from the map through its setters, unknown keys ignored. */
    public <T> T getValue(Class<T> cls) {
        if (value == null) return null;
        if (cls.isInstance(value)) return cls.cast(value);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Cannot read " + value + " as " + cls.getName());
        }
        try {
            T bean = cls.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : cls.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(bean, entry.getValue());
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read a " + cls.getName(), e);
        }
    }
}
