// Stand-in for Minecraft 1.20.1 MinecraftServer: its worlds, a save folder under the run directory, the
// command manager, and a tick that ticks each world and then fires END_SERVER_TICK.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path runDir;
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_2170 commandManager = new class_2170();
    public final List<String> console = new ArrayList<>();

    public MinecraftServer(Path runDir, long seed) {
        this.runDir = runDir;
        try {
            java.nio.file.Files.createDirectories(runDir.resolve("world"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        worlds.add(new class_3218(this, seed));
    }

    public Iterable<class_3218> method_3738() { return worlds; }
    public class_3218 method_30002() { return worlds.get(0); }
    public class_2170 method_3734() { return commandManager; }

    public Path method_27050(class_5218 path) {
        return runDir.resolve("world").resolve(path.method_27423()).normalize();
    }

    /** The console's command source: permission level 4, at the world origin. */
    public class_2168 method_3739() {
        return new class_2168(console::add, net.minecraft.class_243.field_1353, method_30002(), 4, null, this);
    }

    public void tick() {
        for (class_3218 w : worlds) w.tick();
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
