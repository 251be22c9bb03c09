// Stand-in for Minecraft 1.20.1 ModifiableWorld (class_1945): the world implements its members.
package net.minecraft;

public interface class_1945 {
}
