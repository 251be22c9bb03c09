// Stand-in for Minecraft 1.20.1 ServerWorld (class_3218): the world the server ticks; particles are kept for
// the host to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_3218 extends class_1937 implements class_5425 {
    private final net.minecraft.server.MinecraftServer server;
    private final List<String> particles = new ArrayList<>();

    public class_3218(net.minecraft.server.MinecraftServer server, long seed) {
        super(false, new Storage(), seed);
        this.server = server;
    }

    @Override public net.minecraft.server.MinecraftServer method_8503() { return server; }

    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(storage.entities)) {
            T t = filter.method_31796(e);
            if (t != null && !e.method_31481() && pred.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(String.format("particle %s x%d at (%.1f, %.1f, %.1f)", particle, count, x, y, z));
        return count;
    }
    public List<String> takeParticles() {
        List<String> p = new ArrayList<>(particles);
        particles.clear();
        return p;
    }

    public void method_29199(long timeOfDay) { storage.timeOfDay = timeOfDay; }
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) { storage.raining = raining; }

    /** A game tick: time moves on, then every entity ticks. */
    public void tick() {
        storage.time++;
        storage.timeOfDay++;
        tickEntities();
    }

    /** The shared storage, for the client world that mirrors this one. */
    Storage storage() { return storage; }
}
