package io.bravefen.connectomefly.lab;

import io.bravefen.connectomefly.entity.FlyMind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_8113;

/**
 * The optomotor drum: rotating patterned panels arranged in a ring around a centre
 * block. It renders the drum and publishes its state to the fly brain
 * ({@link FlyMind#drum}).
 *
 * <p>Each panel is a thin, tall block display; panels alternate between two blocks to
 * form the stripe pattern.
 */
public final class OptomotorDrum {
    /**
     * Sixteen panels sit 22.5° apart on the ring. Even indices use one block and odd indices the
     * other, so an even count keeps the stripes alternating all the way round.
     */
    private static final int PANELS = 16;
    private static final double RADIUS = 4.6;

    private static net.minecraft.class_3218 world;
    private static final List<class_8113.class_8115> panels = new ArrayList<>();
    private static double cx, cz, cy;
    private static double angle;
    private static double omega = 0;

    public static void build(net.minecraft.class_3218 w, class_2338 centre) {
        // Removes any earlier ring first, so calling build again never leaves the old panels
        // behind.
        clear();
        world = w;
        cx = centre.method_10263() + 0.5;
        cz = centre.method_10260() + 0.5;
        cy = centre.method_10264();
        for (int i = 0; i < PANELS; i++) {
            class_8113.class_8115 d = net.minecraft.class_1299.field_42460.method_5883(w);
            // A panel whose creation returns null is skipped, so panels can end up with fewer than
            // PANELS entries.
            if (d == null) continue;
            d.method_5814(cx, cy, cz);
            // Write the stripe block, interpolation and transformation into the display's NBT.
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            d.method_5647(nbt);
            nbt.method_10582("id", "minecraft:block_display");
            net.minecraft.class_2487 bs = new net.minecraft.class_2487();
            // The "block.minecraft." prefix of the key is rewritten to the "minecraft:" form
            // before it is stored as the block_state name.
            bs.method_10582("Name",
                (i % 2 == 0 ? net.minecraft.class_2246.field_10458
                            : net.minecraft.class_2246.field_10107).method_9539()
                    .replace("block.minecraft.", "minecraft:"));
            nbt.method_10566("block_state", bs);
            // Short interpolation so successive transformation updates ease into each other.
            nbt.method_10569("interpolation_duration", 2);
            nbt.method_10569("start_interpolation", 0);
            nbt.method_10566("transformation", transform(i));
            d.method_5651(nbt);
            w.method_8649(d);
            panels.add(d);
        }
        // A new drum starts out stationary; it only turns after a spin call.
        omega = 0;
        // FlyMind.drum layout is {centre x, centre z, omega in deg/s, radius}. The same layout is
        // republished by spin.
        FlyMind.drum = new double[]{ cx, cz, 0, RADIUS };
    }

    private static net.minecraft.class_2499 transform(int i) {
        // The panel angle is the drum angle plus i × 22.5°. For example, with angle 0, i = 4 gives
        // 90°, so px ≈ 0 and pz = 4.6.
        double a = Math.toRadians(angle + i * 360.0 / PANELS);
        double px = Math.cos(a) * RADIUS, pz = Math.sin(a) * RADIUS;
        // Turned a further 90° so display-local +X lies along the ring's tangent (-sin a, cos a)
        // and each panel shows its striped face to the centre.
        double yaw = -a - Math.PI / 2;
        double c = Math.cos(yaw), s = Math.sin(yaw);
        // Display-local: +X tangential width, +Y height, +Z thin depth.
        double sx = 0.9, sy = 3.0, sz = 0.1;
        // column-major mat4: translation = ring position minus rotated half-extent.
        double[] m = {
            c * sx, 0, -s * sx, 0,
            0, sy, 0, 0,
            s * sz, 0, c * sz, 0,
            px - (c * sx * 0.5 + s * sz * 0.5), 0, pz - (-s * sx * 0.5 + c * sz * 0.5), 1
        };
        // The transform is returned in the list form built by NbtMatrix.
        return new NbtMatrix(m).list();
    }

    private record NbtMatrix(double[] m) {
        net.minecraft.class_2499 list() {
            net.minecraft.class_2499 l = new net.minecraft.class_2499();
            // m is column-major, but the list is written row by row, so element (row, col) =
            // m[col*4 + row]. The translation therefore lands at list indices 3, 7 and 11.
            for (int row = 0; row < 4; row++)
                for (int col = 0; col < 4; col++)
                    l.add(net.minecraft.class_2494.method_23244((float) m[col * 4 + row]));
            return l;
        }
    }

    /**
     * Before build, or after clear, this only stores omega. FlyMind.drum stays null, and the next
     * build resets omega to 0.
     */
    public static void spin(double degPerSec) {
        omega = degPerSec;
        if (FlyMind.drum != null) FlyMind.drum = new double[]{ cx, cz, omega, RADIUS };
    }

    public static boolean active() { return world != null && !panels.isEmpty(); }

    public static double omega() { return omega; }

    public static void tick() {
        // While omega is 0 the panels are left untouched and angle keeps its last value.
        if (world == null || panels.isEmpty() || omega == 0) return;
        // For example, 30 deg/s advances the ring by 1.5° per tick.
        angle += omega * 0.05; // omega is in deg/s; one tick is 0.05 s
        for (int i = 0; i < panels.size(); i++) {
            class_8113.class_8115 d = panels.get(i);
            if (d.method_31481()) continue; // removed displays are skipped
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            d.method_5647(nbt);
            nbt.method_10566("transformation", transform(i));
            nbt.method_10569("start_interpolation", 0);
            nbt.method_10569("interpolation_duration", 2);
            d.method_5651(nbt);
        }
    }

    public static void clear() {
        // Removes every display, then nulls world so active() and tick() stop. The angle is not
        // reset, so a rebuilt drum starts from the last angle.
        for (class_8113.class_8115 d : panels) d.method_31472();
        panels.clear();
        world = null;
        omega = 0;
        FlyMind.drum = null;
    }
}
