// Stand-in for Minecraft 1.20.1 NbtLong (class_2503).
package net.minecraft;

public class class_2503 extends class_2514 {
    private class_2503(long v) { super(v, (byte) 4); }

    public static class_2503 method_23251(long v) { return new class_2503(v); }
}
