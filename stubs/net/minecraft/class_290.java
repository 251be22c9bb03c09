// Stand-in for Minecraft 1.20.1 VertexFormats (class_290): position(3 floats) + uv(2 floats) + color(4 bytes).
package net.minecraft;

public class class_290 {
    public static final class_293 field_1575 = new class_293("position_texture_color");
}
