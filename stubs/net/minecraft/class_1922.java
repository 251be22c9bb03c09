// Stand-in for Minecraft 1.20.1 BlockView (class_1922): the world implements its members.
package net.minecraft;

public interface class_1922 {
}
