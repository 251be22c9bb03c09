// Stand-in for Minecraft 1.20.1 MinecraftClient (class_310): a singleton whose world, player, options and screen the host fills.
package net.minecraft;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;                  // world
    public class_315 field_1690 = new class_315(); // options
    public class_746 field_1724;                  // player
    public class_437 field_1755;                  // current screen
    public class_327 field_1772 = new class_327(); // text renderer
    public int scaledWidth = 427, scaledHeight = 240; // GUI size handed to screens
    public class_776 blockRenderManager = new class_776();
    public class_3300 resourceManager = id -> Optional.ofNullable(class_310.class.getClassLoader()
            .getResource("assets/" + id.method_12836() + "/" + id.method_12832())).map(url -> new class_3298(url::openStream));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The newest client made becomes the instance; method_1551 makes one if none exists. */
    public class_310() { instance = this; }
    public static class_310 method_1551() { return instance != null ? instance : new class_310(); }

    /** Queues the task; nothing runs until the host calls runTasks() (once per tick, as the game's loop does). */
    public void method_18858(Runnable task) { tasks.add(task); }
    public int runTasks() {
        int n = 0;
        for (Runnable r; (r = tasks.poll()) != null; n++) r.run();
        return n;
    }

    /** Opens the screen, initialised at scaledWidth x scaledHeight; null closes the current one. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
    }
    public class_3300 method_1478() { return resourceManager; }
    public class_776 method_1541() { return blockRenderManager; }
}
