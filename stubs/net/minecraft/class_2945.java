// Stand-in for Minecraft 1.20.1 DataTracker (class_2945): the entity values a client reads. Server and client
// share the entity objects here, so a value set on the server is at once what the client sees.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<class_2940<?>, Object> entries = new HashMap<>();

    public class_2945(class_1297 entity) {}

    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) id += NEXT_ID.getOrDefault(c, 0);
        NEXT_ID.merge(owner, 1, Integer::sum);
        return new class_2940<>(id, handler);
    }

    public <T> void method_12784(class_2940<T> key, T value) {
        if (entries.containsKey(key)) throw new IllegalArgumentException("duplicate tracked data " + key.method_12713());
        entries.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!entries.containsKey(key)) throw new IllegalArgumentException("untracked data " + key.method_12713());
        return (T) entries.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!entries.containsKey(key)) throw new IllegalArgumentException("untracked data " + key.method_12713());
        entries.put(key, value);
    }
}
