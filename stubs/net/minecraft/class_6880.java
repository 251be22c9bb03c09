// Stand-in for Minecraft 1.20.1 RegistryEntry (class_6880): a registry entry holding its value (comp_349 value()).
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** RegistryEntry.Reference: the entry a registry keeps for one of its values. */
    class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) { this.value = value; }

        @Override public T comp_349() { return value; }
    }
}
