// Stand-in for Minecraft 1.20.1 Registry (class_2378, an interface): entries registered and looked up by id.
package net.minecraft;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2348<V>) registry).add(id, entry);
        return entry;
    }
    T method_10223(class_2960 id);
    class_2960 method_10221(T entry);
}
