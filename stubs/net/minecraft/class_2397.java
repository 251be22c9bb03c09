// Stand-in for Minecraft 1.20.1 LeavesBlock (class_2397).
package net.minecraft;

public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = class_2746.method_11825("persistent");

    public class_2397() {
        super(1.0, 0, false);
        // Only PERSISTENT is set; the game's leaves also carry DISTANCE and WATERLOGGED.
        withDefault(field_11200, false);
    }
}
