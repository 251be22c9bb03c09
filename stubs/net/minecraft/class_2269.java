// Stand-in for Minecraft 1.20.1 ButtonBlock (class_2269): no collision; its presses go to the Fabric callbacks.
package net.minecraft;

public class class_2269 extends class_2341 {
}
