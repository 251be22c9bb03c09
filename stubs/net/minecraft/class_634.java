// Stand-in for Minecraft 1.20.1 ClientPlayNetworkHandler (class_634): an empty placeholder type.
package net.minecraft;

public class class_634 {
}
