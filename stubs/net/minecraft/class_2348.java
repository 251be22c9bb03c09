// Stand-in for Minecraft 1.20.1 SimpleDefaultedRegistry (class_2348): the registry the stand-in's Registries hold.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2348<T> implements class_7922<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    void add(class_2960 id, T entry) {
        if (byId.containsKey(id)) throw new IllegalStateException("duplicate registration " + id);
        byId.put(id, entry);
        ids.put(entry, id);
    }
    /**
     * An unknown id or entry gives null here, where the game's defaulted registry gives its
     * default.
     */
    @Override public T method_10223(class_2960 id) { return byId.get(id); }
    @Override public class_2960 method_10221(T entry) { return ids.get(entry); }
}
