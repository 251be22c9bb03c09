// Stand-in for Minecraft 1.20.1 EntityView (class_1924): the world implements its members.
package net.minecraft;

public interface class_1924 {
}
