// Stand-in for Minecraft 1.20.1 BlockRenderView (class_1920): the world implements its members.
package net.minecraft;

public interface class_1920 {
}
