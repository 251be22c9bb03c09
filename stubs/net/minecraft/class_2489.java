// Stand-in for Minecraft 1.20.1 NbtDouble (class_2489).
package net.minecraft;

public class class_2489 extends class_2514 {
    private class_2489(double v) { super(v, (byte) 6); }

    public static class_2489 method_23241(double v) { return new class_2489(v); }
}
