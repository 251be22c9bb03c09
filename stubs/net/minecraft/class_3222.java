// Stand-in for Minecraft 1.20.1 ServerPlayerEntity (class_3222).
package net.minecraft;

public class class_3222 extends class_1657 {
    public final net.minecraft.server.MinecraftServer server;

    /**
     * Takes a plain name, unlike the game, whose constructor takes a GameProfile.
     */
    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
    }

}
