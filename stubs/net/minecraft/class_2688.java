// Stand-in for Minecraft 1.20.1 State (class_2688): an owner with property values; `with` gives the changed state.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public abstract class class_2688<O, S> {
    protected final O owner;
    protected final Map<String, Object> entries;

    protected class_2688(O owner, Map<String, Object> entries) { this.owner = owner; this.entries = entries; }

    protected abstract S copyWith(Map<String, Object> entries);

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        // A property the state lacks is added, not rejected as in the game, and each call builds a
        // new state instead of the shared one.
        Map<String, Object> m = new TreeMap<>(entries);
        m.put(property.method_11899(), value);
        return copyWith(m);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Object v = entries.get(property.method_11899());
        if (v == null) throw new IllegalArgumentException("no property " + property + " on " + this);
        return (T) v;
    }


    @Override public boolean equals(Object o) {
        return o instanceof class_2688<?, ?> s && s.owner == owner && s.entries.equals(entries);
    }
    @Override public int hashCode() { return owner.hashCode() * 31 + entries.hashCode(); }
}
