// Stand-in for Minecraft 1.20.1 NbtByte (class_2481).
package net.minecraft;

public class class_2481 extends class_2514 {
    private class_2481(byte v) { super(v, (byte) 1); }

    public static class_2481 method_23233(byte v) { return new class_2481(v); }
}
