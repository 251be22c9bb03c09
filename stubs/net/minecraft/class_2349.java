// Stand-in for Minecraft 1.20.1 FenceGateBlock (class_2349).
package net.minecraft;

public class class_2349 extends class_2383 {
    public class_2349() { super(1.5); }
}
