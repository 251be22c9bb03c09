// Stand-in for Minecraft 1.20.1 WorldAccess (class_1936): the world implements its members.
package net.minecraft;

public interface class_1936 {
}
