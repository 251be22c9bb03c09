// Stand-in for Minecraft 1.20.1 Dilation (class_5605): how far a box grows on each axis.
package net.minecraft;

public class class_5605 {
    final float field_27716, field_27717, field_27718;
    public class_5605(float r) { this(r, r, r); }
    public class_5605(float x, float y, float z) { field_27716 = x; field_27717 = y; field_27718 = z; }
}
