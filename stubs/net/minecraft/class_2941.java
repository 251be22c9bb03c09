// Stand-in for Minecraft 1.20.1 TrackedDataHandler (class_2941): the type of a tracked value.
package net.minecraft;

public interface class_2941<T> {
    default T method_12714(T value) { return value; }
}
