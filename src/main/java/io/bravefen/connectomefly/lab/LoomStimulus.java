package io.bravefen.connectomefly.lab;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_8113;

/**
 * A looming stimulus: a flat panel that appears beside a fly, faces her and grows as if it were
 * approaching. It is drawn with a block_display entity.
 */
public final class LoomStimulus {
    /** Growth rate of the panel, scaled by its distance to the fly. */
    public static final double LOOM_EXPAND = 0.3;
    /** Starting half-size of the panel, in blocks. */
    public static final double START_RADIUS = 0.12;
    /** The loom is done once the panel's angular size, in radians, exceeds this. */
    public static final double DONE_THETA = 1.0;

    /** How far from the fly the panel appears, in blocks. */
    private static final double DISTANCE = 4.5;

    /**
     * One loom per spawn. It grows until done, then turns grey and fades for about 15 ticks before
     * its panel is removed.
     */
    public static final class Loom {
        public final class_3218 world;
        public final ConnectomeFlyEntity target;
        public final double x;
        public final double y;
        public final double z;
        /**
         * A half-size of 0.12 gives a panel 0.24 blocks wide at the start.
         */
        public double radius = START_RADIUS;
        /**
         * Set once the angular size passes DONE_THETA and never cleared. From then on, fade counts
         * up.
         */
        public boolean done;
        /** Seconds after the finish; the panel is removed once this passes 0.7. */
        public double fade;
        /** Numbered from 1,000,000 up. */
        public final int id;
        /** The block_display that draws it, or null if none could be created. */
        private final class_8113.class_8115 panel;

        /**
         * The loom is still built when no panel entity can be made. It then runs its timing with
         * nothing drawn.
         */
        Loom(class_3218 world, ConnectomeFlyEntity target, double x, double y, double z, int id) {
            this.world = world; this.target = target;
            this.x = x; this.y = y; this.z = z; this.id = id;
            this.panel = class_1299.field_42460.method_5883(world);
            if (panel != null) {
                panel.method_5814(x, y, z);
                // The display is configured through its NBT: block, transformation and a one-tick interpolation
                var n = new class_2487();
                panel.method_5647(n);
                n.method_10582("id", "minecraft:block_display");
                var bs = new class_2487();
                // For example, block.minecraft.stone becomes minecraft:stone. Only that namespace
                // prefix is rewritten.
                bs.method_10582("Name", class_2246.field_10458.method_9539()
                    .replace("block.minecraft.", "minecraft:"));
                n.method_10566("block_state", bs);
                n.method_10569("interpolation_duration", 1);
                n.method_10569("start_interpolation", 0);
                n.method_10566("transformation", transform());
                panel.method_5651(n);
                // Added to the world only after its NBT is loaded, so it first appears already
                // sized and facing the fly.
                world.method_8649(panel);
            }
        }

        /** The transformation of a thin square panel of the current size, turned to face the fly. */
        private class_2499 transform() {
            double dx = target.method_23317() - x, dz = target.method_23321() - z;
            double yaw = Math.atan2(dx, dz);
            double c = Math.cos(yaw), s = Math.sin(yaw);
            // size is the full width, twice radius. The third column, (s, 0, c) times thick, is
            // the thin axis and points along (dx, dz), so the flat face turns toward the fly. The
            // last column shifts the unit block back by half its scaled extent on each axis, which
            // centres the panel on x, y, z.
            double size = 2.0 * radius, thick = 0.05;
            // m is column-major; the NBT list is written row by row
            double[] m = {
                c * size, 0, -s * size, 0,
                0,        size, 0, 0,
                s * thick, 0, c * thick, 0,
                -c * size * .5 - s * thick * .5, -size * .5, s * size * .5 - c * thick * .5, 1
            };
            var l = new class_2499();
            // Reading m[col * 4 + row] transposes the column-major array into the row order the
            // list needs.
            for (int row = 0; row < 4; row++) for (int col = 0; col < 4; col++) {
                l.add(class_2494.method_23244((float) m[col * 4 + row]));
            }
            return l;
        }

        void tick() {
            if (!done) {
                // grow at a fixed angular rate, as an approaching solid does
                double dist = Math.max(0.3, Math.hypot(target.method_23317() - x, target.method_23321() - z));
                // At 4.5 blocks this adds 0.3 × 4.5 × 0.05 = 0.0675 blocks per tick. Done comes
                // near radius 4.5 × tan(0.5) ≈ 2.46, after about 35 ticks.
                radius += LOOM_EXPAND * dist * 0.05;
                if (2 * Math.atan(radius / dist) > DONE_THETA) done = true;
            } else fade += 0.05;
            if (panel != null && !panel.method_31481()) {
                // The return skips writing NBT to the panel just removed.
                if (fade > 0.7) { panel.method_31472(); return; }
                // One tick of interpolation, so the size change shows as growth instead of a jump
                var n = new class_2487();
                panel.method_5647(n);
                n.method_10566("transformation", transform());
                n.method_10569("start_interpolation", 0);
                n.method_10569("interpolation_duration", 1);
                if (done) {
                    // Once finished, the panel turns grey
                    var bs = new class_2487(); bs.method_10582("Name", "minecraft:gray_concrete");
                    n.method_10566("block_state", bs);
                }
                panel.method_5651(n);
            }
        }

        boolean expired() {
            // A dead fly ends the loom at once, even while it is still growing.
            return (done && fade > 0.7) || !target.method_5805();
        }

        void removePanel() {
            if (panel != null && !panel.method_31481()) panel.method_31472();
        }
    }

    /**
     * Every access to this list holds its own lock.
     */
    private static final List<Loom> LOOMS = new ArrayList<>();
    private static int nextId = 1_000_000;

    /** A loom approaching from a random direction. */
    public static Loom spawn(class_3218 world, ConnectomeFlyEntity fly) {
        return spawn(world, fly, Double.NaN);
    }

    /** A loom approaching from {@code relDeg} degrees off the fly's facing; NaN picks a random direction. */
    public static Loom spawn(class_3218 world, ConnectomeFlyEntity fly, double relDeg) {
        double bearing;
        if (Double.isNaN(relDeg)) {
            // The random value is scaled by 2π to give a full turn around the fly.
            bearing = world.field_9229.method_43058() * Math.PI * 2;
        } else {
            double yaw = Math.toRadians(fly.method_36454() + relDeg);
            // This makes the offset (-sin yaw, cos yaw), the game's facing direction for a yaw, so
            // relDeg 0 is in front and 180 behind. For example, yaw 0 with relDeg 0 gives bearing
            // π/2, which is 4.5 blocks along +z.
            bearing = Math.atan2(Math.cos(yaw), -Math.sin(yaw));
        }
        double x = fly.method_23317() + Math.cos(bearing) * DISTANCE;
        double z = fly.method_23321() + Math.sin(bearing) * DISTANCE;
        var loom = new Loom(world, fly, x, fly.method_23320(), z, nextId++);
        synchronized (LOOMS) { LOOMS.add(loom); }
        return loom;
    }

    /** The looms still growing toward this fly. */
    public static List<Loom> activeFor(ConnectomeFlyEntity fly) {
        // This returns a copy, so callers iterate without the lock. Looms already done and fading
        // are left out.
        var out = new ArrayList<Loom>();
        synchronized (LOOMS) {
            for (var l : LOOMS) if (l.target == fly && !l.done) out.add(l);
        }
        return out;
    }

    public static void tick() {
        synchronized (LOOMS) {
            Iterator<Loom> it = LOOMS.iterator();
            while (it.hasNext()) {
                Loom l = it.next();
                l.tick();
                if (l.expired()) {
                    // The panel is removed before the entry is dropped. This also covers a fly
                    // that died mid-growth, where no fade ran.
                    l.removePanel();
                    it.remove();
                }
            }
        }
    }
}
