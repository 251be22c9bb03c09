// Stand-in for Minecraft 1.20.1 EnumProperty (class_2754).
package net.minecraft;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    protected class_2754(String name) { super(name); }

    /**
     * The enum class is ignored and no allowed values are kept, so no value is ever checked.
     */
    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) { return new class_2754<>(name); }
}
