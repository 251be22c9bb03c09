// Stand-in for Minecraft 1.20.1 Formatting (class_124): chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1060("green", true), field_1061("red", true), field_1065("gold", true), field_1075("aqua", true),
    field_1080("gray", true), field_1067("bold", false);

    public final String id;
    public final boolean color;

    class_124(String id, boolean color) { this.id = id; this.color = color; }
}
