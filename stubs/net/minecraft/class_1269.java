// Stand-in for Minecraft 1.20.1 ActionResult (class_1269).
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811;

    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
