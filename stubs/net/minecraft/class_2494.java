// Stand-in for Minecraft 1.20.1 NbtFloat (class_2494).
package net.minecraft;

public class class_2494 extends class_2514 {
    private class_2494(float v) { super(v, (byte) 5); }

    public static class_2494 method_23244(float v) { return new class_2494(v); }
}
