// Stand-in for Minecraft 1.20.1 World (class_1937): a flat world (grass at y = -1, stone below) with the blocks
// set on it, their block entities, the entities in it, time of day, rain, light and a random. Sounds are
// kept for the host to print. A client world shares the server world's blocks and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1936, class_1922, class_1920, class_1924, class_4538, class_1945 {
    protected static final class Storage {
        final Map<class_2338, class_2680> blocks = new HashMap<>();
        final Map<class_2338, class_2586> blockEntities = new HashMap<>();
        final Map<class_2338, Integer> lights = new HashMap<>();
        final List<class_1297> entities = new ArrayList<>();
        long time, timeOfDay;
        boolean raining;
        int maxY;
        final List<String> sounds = new ArrayList<>();
    }

    private static final class_8109 DAMAGE = new class_8109();
    protected final Storage storage;
    public final boolean field_9236;
    public final class_5819 field_9229;

    protected class_1937(boolean isClient, Storage storage, long seed) {
        this.field_9236 = isClient;
        this.storage = storage;
        this.field_9229 = class_5819.method_43049(seed);
    }

    /**
     * Always the overworld key; in Minecraft each world gives its own dimension's key.
     */
    public class_5321<class_1937> method_27983() { return new class_5321<>(new class_2960("overworld")); }
    public class_8109 method_48963() { return DAMAGE; }
    /**
     * A fresh border on each call, where Minecraft returns the world's one border.
     */
    public class_1266 method_8404(class_2338 pos) { return new class_1266(); }
    public net.minecraft.server.MinecraftServer method_8503() { return null; }

    // blocks
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = storage.blocks.get(pos);
        if (s != null) return s;
        int y = pos.method_10264();
        return (y == -1 ? class_2246.field_10219 : y < -1 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }
    public class_2586 method_8321(class_2338 pos) { return storage.blockEntities.get(pos); }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
    /**
     * Ignores flags, sends no neighbour updates and returns true even when nothing changes;
     * Minecraft returns false for an unchanged state or a position outside the height range.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = new class_2338(pos);
        class_2680 old = method_8320(pos);
        storage.blocks.put(pos, state);
        storage.maxY = Math.max(storage.maxY, pos.method_10264());
        if (state.method_26204().luminance > 0) storage.lights.put(pos, state.method_26204().luminance);
        else storage.lights.remove(pos);
        if (old.method_26204() != state.method_26204()) {
            storage.blockEntities.remove(pos);
            class_2586 be = state.method_26204().createBlockEntity(pos, state);
            if (be != null) storage.blockEntities.put(pos, be);
        }
        return true;
    }

    /** Whether no opaque block stands above (glass, bars, leaves and fences let the sky through). */
    public boolean method_8311(class_2338 pos) {
        for (int y = pos.method_10264() + 1; y <= storage.maxY; y++) {
            class_2680 s = method_8320(new class_2338(pos.method_10263(), y, pos.method_10260()));
            if (s.collisionHeight() > 0 && !translucent(s.method_26204())) return false;
        }
        return true;
    }
    private static boolean translucent(class_2248 b) {
        return b == class_2246.field_10033 || b == class_2246.field_10576 || b instanceof class_2397
                || b == class_2246.field_10620 || b == class_2246.field_10132 || b instanceof class_2349;
    }
    /** Rain falls on a position when it rains and nothing solid or liquid stands above it. */
    public boolean method_8520(class_2338 pos) {
        if (!storage.raining) return false;
        for (int y = pos.method_10264(); y <= storage.maxY; y++) {
            class_2680 s = method_8320(new class_2338(pos.method_10263(), y, pos.method_10260()));
            if (s.collisionHeight() > 0 || s.method_26204().liquid) return false;
        }
        return true;
    }
    /** Sky light 15 under open sky (0 under a roof); block light falls by one a block from each light source. */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) return method_8311(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<class_2338, Integer> e : storage.lights.entrySet()) {
            int lum = e.getValue();
            if (lum <= best) continue;
            class_2338 p = e.getKey();
            // Block light here passes through walls; Minecraft's light is stopped by opaque
            // blocks.
            int d = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
                    + Math.abs(p.method_10260() - pos.method_10260());
            best = Math.max(best, lum - d);
        }
        return best;
    }
    /** 0 by day, 11 at night, 5 around dusk and dawn. */
    public int method_8594() {
        // Steps between three fixed values and ignores rain, where Minecraft derives darkness
        // smoothly from the sun angle, rain and thunder.
        long t = storage.timeOfDay % 24000;
        return t >= 13000 && t < 23000 ? 11 : t >= 12000 ? 5 : 0;
    }

    // time and weather
    public long method_8510() { return storage.time; }
    public long method_8532() { return storage.timeOfDay; }

    // sounds
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // Only records the sound and position; the excepted player, category, volume and pitch are
        // dropped.
        storage.sounds.add(String.format("sound %s at (%.1f, %.1f, %.1f)", sound, x, y, z));
    }
    public List<String> takeSounds() {
        List<String> s = new ArrayList<>(storage.sounds);
        storage.sounds.clear();
        return s;
    }

    // entities
    public boolean method_8649(class_1297 e) {
        // Adds even an entity already present and returns true; a Minecraft server world refuses a
        // duplicate UUID.
        e.setWorld(this);
        storage.entities.add(e);
        return true;
    }
    public List<class_1297> entities() { return storage.entities; }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(storage.entities)) {
            T t = filter.method_31796(e);
            if (t != null && !e.method_31481() && e.method_5829().method_994(box) && pred.test(t)) out.add(t);
        }
        return out;
    }
    public <T extends class_1297> List<T> method_8390(Class<T> cls, class_238 box, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(storage.entities))
            if (cls.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && pred.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : storage.entities) if (e instanceof class_1657 p && !p.method_31481()) out.add(p);
        return out;
    }
    /** The closest player within maxDistance (a negative distance means any). */
    public class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
        // Ignores ignoreCreative and counts every live player, where Minecraft skips spectators
        // and, when asked, creative players.
        class_1657 best = null;
        double bestD = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1657 p : method_18456()) {
            double d = p.method_5649(x, y, z);
            if (d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    /** One game tick of every entity: previous position and angles kept, age counted, tick(); removed ones dropped. */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(storage.entities)) {
            if (e.method_31481()) continue;
            e.field_6014 = e.method_23317(); e.field_6036 = e.method_23318(); e.field_5969 = e.method_23321();
            e.field_5982 = e.method_36454(); e.field_6004 = e.method_36455();
            if (e instanceof class_1309 l) { l.field_6259 = l.field_6241; l.field_6220 = l.field_6283; }
            e.field_6012++;
            e.method_5773();
        }
        storage.entities.removeIf(class_1297::method_31481);
    }
}
