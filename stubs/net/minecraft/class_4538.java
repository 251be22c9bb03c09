// Stand-in for Minecraft 1.20.1 WorldView (class_4538): the world implements its members.
package net.minecraft;

public interface class_4538 {
}
