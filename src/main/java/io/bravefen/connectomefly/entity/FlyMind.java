package io.bravefen.connectomefly.entity;

import io.bravefen.connectomefly.lab.ArenaBuilder;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2387;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * A fly's senses: the sources of each Kind near her, limited inside a /flylab box to the Kinds that
 * ArenaBuilder.ISOLATION allows there, and the bus channels of her whole brain they drive.
 */
public final class FlyMind {

    /** What a fly can sense; ArenaBuilder.ISOLATION names the Kinds each box leaves live. */
    public enum Kind {
        FOOD, LURE, BITTER, DAMP, CO2, LAVA, POND, SNOW, FAN, LIGHT, GEOSMIN, PAIN, DRY, PREDATOR, SPEAKER, HOME, MATE
    }

    /** How far (blocks) she senses a source. */
    public static final int RANGE = 8;

    /** Noted sounds: block position to the world time they stop. */
    private static final Map<class_2338, Long> SOUNDS = new HashMap<>();

    /** The optomotor drum while one turns: {centre x, centre z, omega deg/s, radius}, else null. */
    public static double[] drum;

    public static synchronized void noteSound(class_2338 pos, long untilTick) {
        SOUNDS.put(pos, untilTick);
    }

    /** One sensed source: where the nearest one is and how strong all of them are together (0..1). */
    public record Source(class_243 pos, float strength) {}

    private final ConnectomeFlyEntity fly;
    private final Map<Kind, Source> sources = new EnumMap<>(Kind.class);
    private ArenaBuilder.Arena box;

    FlyMind(ConnectomeFlyEntity fly) {
        this.fly = fly;
    }

    /** The /flylab box she is in, or null in the open world. */
    public ArenaBuilder.Arena box() {
        return box;
    }

    /** The Kinds live where she is: those ISOLATION names for her box, all in "home" and the open world. */
    public Set<Kind> live() {
        if (box == null || box.id().equals("home")) return EnumSet.allOf(Kind.class);
        return ArenaBuilder.ISOLATION.getOrDefault(box.id(), EnumSet.allOf(Kind.class));
    }

    public Source source(Kind k) {
        return sources.get(k);
    }

    /** Finds the sources of each live Kind around her. */
    public void sense() {
        class_3218 world = (class_3218) fly.method_37908();
        class_2338 at = fly.method_24515();
        box = ArenaBuilder.arenaAt(world, at);
        Set<Kind> live = live();
        sources.clear();
        for (int dx = -RANGE; dx <= RANGE; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -RANGE; dz <= RANGE; dz++) {
                    class_2338 p = at.method_10069(dx, dy, dz);
                    Kind k = kindOf(world, p, world.method_8320(p));
                    if (k != null && live.contains(k)) add(k, class_243.method_24955(p), live);
                }
        long now = world.method_8510();
        synchronized (FlyMind.class) {
            SOUNDS.values().removeIf(until -> until < now);
            for (class_2338 p : SOUNDS.keySet())
                if (fly.method_5707(class_243.method_24955(p)) <= RANGE * RANGE) add(Kind.SPEAKER, class_243.method_24955(p), live);
        }
        for (class_1297 e : world.method_8390(class_1297.class, fly.method_5829().method_1014(RANGE), e -> e != fly && e.method_5805())) {
            if (e instanceof class_1657 p) {
                var held = p.method_6047().method_7909();
                if (held == class_1802.field_8880 || held == class_1802.field_8491 || held == class_1802.field_16998)
                    add(Kind.LURE, p.method_19538(), live);
            } else if (e instanceof ConnectomeFlyEntity other && !other.isBabyFly()) {
                add(Kind.MATE, other.method_19538(), live);
            }
        }
    }

    private void add(Kind k, class_243 pos, Set<Kind> live) {
        if (!live.contains(k)) return;
        double d = Math.sqrt(fly.method_5707(pos));
        float s = (float) Math.max(0.0, 1.0 - d / (RANGE + 1));
        Source old = sources.get(k);
        if (old == null) sources.put(k, new Source(pos, s));
        else sources.put(k, new Source(old.strength() >= s ? old.pos() : pos, Math.min(1f, Math.max(old.strength(), s) + s * 0.1f)));
    }

    /** The Kind a block is a source of, or null. */
    static Kind kindOf(class_3218 world, class_2338 p, class_2680 st) {
        class_2248 b = st.method_26204();
        if (b == class_2246.field_10183) return touches(world, p, class_2246.field_10606) ? Kind.BITTER : Kind.FOOD;
        if (b == class_2246.field_10545 || b == class_2246.field_21211 || b == class_2246.field_16999) return Kind.FOOD;
        if (b == class_2246.field_10606) return Kind.BITTER;
        if (b == class_2246.field_37576 || b == class_2246.field_10562 || b == class_2246.field_27097) return Kind.DAMP;
        if (b == class_2246.field_17350) return Kind.CO2;
        if (b == class_2246.field_10164 || b == class_2246.field_10092) return Kind.LAVA;
        if (b == class_2246.field_10382) return Kind.POND;
        if (b == class_2246.field_10491 || b == class_2246.field_10225 || b == class_2246.field_27879) return Kind.SNOW;
        if (b == class_2246.field_23261) return Kind.FAN;
        if (b == class_2246.field_10171) return Kind.LIGHT;
        if (b == class_2246.field_10402 || b == class_2246.field_10251 || b == class_2246.field_10559) return Kind.GEOSMIN;
        if (b == class_2246.field_10029) return Kind.PAIN;
        if (b == class_2246.field_10102 || b == class_2246.field_10415) return Kind.DRY;
        if (b == class_2246.field_28674) return Kind.HOME;
        if (b == class_2246.field_10223 && st.method_11654(class_2387.field_11180)) return Kind.SPEAKER;
        return null;
    }

    private static boolean touches(class_3218 world, class_2338 p, class_2248 b) {
        for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            if (world.method_8320(p.method_10069(o[0], 0, o[1])).method_27852(b)) return true;
        return false;
    }

    /** The bus channel each Kind drives from a distance: the laced cake smells of food; bitter is a taste and pain a
     *  prick, so those reach her brain only by touch (tasteAndNeeds, InnerLife.hurt). */
    private static final Map<Kind, String> CHANNEL = new EnumMap<>(Map.ofEntries(
            Map.entry(Kind.FOOD, "olf_food"), Map.entry(Kind.LURE, "olf_fruit"), Map.entry(Kind.BITTER, "olf_food"),
            Map.entry(Kind.DAMP, "humid"), Map.entry(Kind.CO2, "co2"), Map.entry(Kind.LAVA, "heat"),
            Map.entry(Kind.POND, "humid"), Map.entry(Kind.SNOW, "cold"), Map.entry(Kind.FAN, "wind"),
            Map.entry(Kind.LIGHT, "light"), Map.entry(Kind.GEOSMIN, "geosmin"),
            Map.entry(Kind.DRY, "dry"), Map.entry(Kind.PREDATOR, "loom"), Map.entry(Kind.SPEAKER, "auditory"),
            Map.entry(Kind.MATE, "pheromone")));

    /** The bus from the sensed sources: each channel the strongest of its Kinds; food smell grows as her hunger bar empties. */
    public Map<String, Float> bus(float hunger) {
        Map<String, Float> bus = new LinkedHashMap<>();
        for (var e : sources.entrySet()) {
            String ch = CHANNEL.get(e.getKey());
            if (ch == null) continue;
            float v = e.getValue().strength();
            if (ch.equals("olf_food")) v *= 0.5f + (20f - hunger) / 20f;
            bus.merge(ch, v, Math::max);
        }
        return bus;
    }
}
