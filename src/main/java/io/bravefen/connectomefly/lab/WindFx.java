package io.bravefen.connectomefly.lab;

/**
 * Particle puffs for the wind arenas: a stream of particles from the fan end of each
 * wind arena while a player is nearby.
 */
public final class WindFx {
    private WindFx() {}

    /**
     * The lateral offset runs along (-dz, dx), which is perpendicular to the flow. Both offsets
     * are uniform in ±0.45 blocks.
     */
    public static void puff(net.minecraft.class_3218 world, double x, double y, double z,
                            double dx, double dz) {
        // Random vertical offset and lateral offset across the flow direction.
        double oy = (world.field_9229.method_43058() - 0.5) * 0.9;
        double os = (world.field_9229.method_43058() - 0.5) * 0.9;
        world.method_14199(net.minecraft.class_2398.field_11204,
            x - dz * os, y + oy, z + dx * os, 0, dx, 0, dz, 0.32);
    }

    /** Every other tick, puffs each wind arena that has a player within 48 blocks of its fan point. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        for (net.minecraft.class_3218 world : server.method_3738()) {
            // Only even ticks of worlds that have at least one player produce puffs.
            if (world.method_8510() % 2 != 0 || world.method_18456().isEmpty()) continue;
            for (ArenaBuilder.Arena a : ArenaBuilder.all(world)) {
                if (!a.id().equals("wind")) continue;
                // The fan point is 2.2 blocks in from x0, at the middle of the z span. The puff
                // always flows toward +x.
                double fx = a.x0() + 2.2, fy = a.y0() + 1.5, fz = (a.z0() + a.z1()) / 2.0 + 0.5;
                if (world.method_18459(fx, fy, fz, 48, false) == null) continue;
                puff(world, fx, fy, fz, 1.0, 0.0);
            }
        }
    }
}
