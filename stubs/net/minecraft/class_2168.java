// Stand-in for Minecraft 1.20.1 ServerCommandSource (class_2168): who runs a command, where, with what
// permission level; feedback and errors go to its output.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final Consumer<String> output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final class_3222 player;
    private final net.minecraft.server.MinecraftServer server;

    public class_2168(Consumer<String> output, class_243 position, class_3218 world, int level, class_3222 player, net.minecraft.server.MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.player = player;
        this.server = server;
    }

    @Override public boolean method_9259(int required) { return level >= required; }
    public boolean method_43737() { return player != null; }
    public class_3222 method_44023() { return player; }
    public net.minecraft.server.MinecraftServer method_9211() { return server; }
    public class_243 method_9222() { return position; }
    public class_3218 method_9225() { return world; }
    /**
     * Always writes the feedback and ignores broadcastToOps; Minecraft also tells operators and
     * can silence feedback.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { output.accept(feedback.get().getString()); }
    /**
     * A text prefix marks errors, where Minecraft colours them red.
     */
    public void method_9213(class_2561 message) { output.accept("[error] " + message.getString()); }
}
