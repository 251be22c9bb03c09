// Stand-in for Minecraft 1.20.1 Entity (class_1297): position, motion with block collision, rotation, tracked
// data, NBT and removal. The world ticks it: previous position kept, age counted, then tick().
package net.minecraft;

public abstract class class_1297 implements class_5568, class_1275 {
    private static int nextId = 1;

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = nextId++;
    private double x, y, z;
    public double field_6014, field_6036, field_5969;
    private float yaw, pitch;
    public float field_5982, field_6004;
    private class_243 velocity = class_243.field_1353;
    public boolean field_5952, field_5976, field_5992, field_5960;
    public int field_6012;
    /**
     * Every entity starts with a step height of 0.6 here, while in the game a plain entity has
     * none and living entities set 0.6.
     */
    private float field_6013 = 0.6f;
    private boolean removed, noGravity, sprinting;
    protected final class_2945 field_6011;
    public final class_5819 field_5974 = class_5819.method_43047();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_6011 = new class_2945(this);
        method_5693();
    }

    protected abstract void method_5693();
    protected abstract void method_5749(class_2487 nbt);
    protected abstract void method_5652(class_2487 nbt);

    public void method_5773() { method_5670(); }
    /**
     * The base tick does nothing here, unlike the game, where it handles fire, water and portals.
     */
    public void method_5670() {}

    public class_1299<?> method_5864() { return type; }
    @Override public int method_5628() { return id; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 w) { world = w; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    @Override public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }
    public double method_23320() { return y + method_5751(); }
    public float method_5751() { return method_17682() * 0.85f; }
    public class_243 method_30950(float d) {
        return new class_243(class_3532.method_16436(d, field_6014, x), class_3532.method_16436(d, field_6036, y), class_3532.method_16436(d, field_5969, z));
    }
    public class_243 method_5836(float d) {
        class_243 p = method_30950(d);
        return new class_243(p.field_1352, p.field_1351 + method_5751(), p.field_1350);
    }
    public class_243 method_29919() { return new class_243(0, method_5751(), method_17681() * 0.4); }
    public class_243 method_30951(float d) { return method_30950(d).method_1031(0, method_29919().field_1351, 0); }

    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x; field_6036 = y; field_5969 = z;
        method_36456(yaw); method_36457(pitch);
        field_5982 = yaw; field_6004 = pitch;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float v) { yaw = v; }
    public void method_36457(float v) { pitch = v; }
    /**
     * Head yaw here is the body yaw, while the game's plain entity returns 0.
     */
    public float method_5791() { return yaw; }
    public void method_5847(float v) {}

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public void method_49477(float h) { field_6013 = h; }
    public boolean method_24828() { return field_5952; }
    public void method_24830(boolean g) { field_5952 = g; }
    public boolean method_5740() { return noGravity; }
    public void method_5875(boolean v) { noGravity = v; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean v) { sprinting = v; }

    public class_4048 method_18377() { return type.method_18386(); }
    public float method_17681() { return method_18377().field_18067; }
    public float method_17682() { return method_18377().field_18068; }
    public class_238 method_5829() { return boxAt(x, y, z); }
    private class_238 boxAt(double px, double py, double pz) {
        double w = method_17681() / 2.0;
        return new class_238(px - w, py, pz - w, px + w, py + method_17682(), pz + w);
    }

    /** Moves by the motion, stopped by the collision boxes of solid blocks; on the ground it steps up field_6013. */
    public void method_5784(class_1313 type, class_243 motion) {
        if (field_5960) { method_5814(x + motion.field_1352, y + motion.field_1351, z + motion.field_1350); return; }
        double nx = x, ny = y, nz = z;
        double dy = sweep(1, nx, ny, nz, motion.field_1351);
        ny += dy;
        boolean grounded = motion.field_1351 < 0 && dy > motion.field_1351;
        double dx = sweep(0, nx, ny, nz, motion.field_1352);
        double dz = sweep(2, nx + dx, ny, nz, motion.field_1350);
        boolean blocked = dx != motion.field_1352 || dz != motion.field_1350;
        if (blocked && (grounded || field_5952) && field_6013 > 0) {
            double up = sweep(1, nx, ny, nz, field_6013);
            double sx = sweep(0, nx, ny + up, nz, motion.field_1352);
            double sz = sweep(2, nx + sx, ny + up, nz, motion.field_1350);
            if (sx * sx + sz * sz > dx * dx + dz * dz + 1e-9) {
                double down = sweep(1, nx + sx, ny + up, nz + sz, -up);
                dx = sx; dz = sz; ny += up + down;
                blocked = dx != motion.field_1352 || dz != motion.field_1350;
            }
        }
        method_5814(nx + dx, ny, nz + dz);
        field_5976 = blocked;
        field_5992 = dy != motion.field_1351;
        field_5952 = grounded;
        if (field_5992) velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        if (dx != motion.field_1352) velocity = new class_243(0, velocity.field_1351, velocity.field_1350);
        if (dz != motion.field_1350) velocity = new class_243(velocity.field_1352, velocity.field_1351, 0);
    }

    /** How far along one axis (0 x, 1 y, 2 z) the box at (px, py, pz) can move before it meets a block. */
    private double sweep(int axis, double px, double py, double pz, double d) {
        if (d == 0) return 0;
        class_238 b = boxAt(px, py, pz);
        class_238 reach = b.method_989(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        class_238 all = new class_238(Math.min(b.field_1323, reach.field_1323), Math.min(b.field_1322, reach.field_1322), Math.min(b.field_1321, reach.field_1321),
                Math.max(b.field_1320, reach.field_1320), Math.max(b.field_1325, reach.field_1325), Math.max(b.field_1324, reach.field_1324));
        // Each block counts as a full-width box up to its collision height, and the scan starts
        // one layer lower so that taller blocks are found. The game uses each block's real shape
        // and also collides with other entities.
        for (int bx = (int) Math.floor(all.field_1323); bx < Math.ceil(all.field_1320); bx++)
            for (int by = (int) Math.floor(all.field_1322) - 1; by < Math.ceil(all.field_1325); by++)
                for (int bz = (int) Math.floor(all.field_1321); bz < Math.ceil(all.field_1324); bz++) {
                    double h = world.method_8320(new class_2338(bx, by, bz)).collisionHeight();
                    if (h <= 0) continue;
                    class_238 c = new class_238(bx, by, bz, bx + 1, by + h, bz + 1);
                    double[] lo = {c.field_1323, c.field_1322, c.field_1321}, hi = {c.field_1320, c.field_1325, c.field_1324};
                    double[] blo = {b.field_1323, b.field_1322, b.field_1321}, bhi = {b.field_1320, b.field_1325, b.field_1324};
                    boolean overlap = true;
                    for (int a = 0; a < 3; a++) if (a != axis && (bhi[a] <= lo[a] + 1e-7 || blo[a] >= hi[a] - 1e-7)) overlap = false;
                    if (!overlap) continue;
                    if (d > 0 && bhi[axis] <= lo[axis] + 1e-7) d = Math.min(d, lo[axis] - bhi[axis]);
                    else if (d < 0 && blo[axis] >= hi[axis] - 1e-7) d = Math.max(d, hi[axis] - blo[axis]);
                }
        return d;
    }

    public double method_5649(double px, double py, double pz) {
        double a = x - px, b = y - py, c = z - pz;
        return a * a + b * b + c * c;
    }
    public double method_5707(class_243 p) { return method_5649(p.field_1352, p.field_1351, p.field_1350); }
    public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); }
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }

    public boolean method_5643(class_1282 source, float amount) { return false; }
    public class_8109 method_48923() { return world.method_48963(); }
    public boolean method_5863() { return !removed; }
    public boolean method_5810() { return false; }
    public boolean method_5805() { return !removed; }
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public void method_31472() { method_5650(class_5529.field_26999); }
    /**
     * The reason is not kept here, unlike the game.
     */
    public void method_5650(class_5529 reason) { removed = true; }
    public boolean method_31481() { return removed; }

    /**
     * There are no custom names here, so the name is always the type's translated name.
     */
    @Override public class_2561 method_5477() { return class_2561.method_43471(type.method_5882()); }

    /** Writes the position, motion, rotation and the entity's own data. */
    public class_2487 method_5647(class_2487 nbt) {
        // Only these fields are written here, while the game also saves the UUID, fire, air, fall
        // distance and more.
        nbt.method_10566("Pos", list(x, y, z));
        nbt.method_10566("Motion", list(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rot = new class_2499();
        rot.add(class_2494.method_23244(yaw));
        rot.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rot);
        nbt.method_10556("OnGround", field_5952);
        nbt.method_10556("NoGravity", noGravity);
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6), mot = nbt.method_10554("Motion", 6), rot = nbt.method_10554("Rotation", 5);
        if (pos.size() == 3) method_5808(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2),
                rot.size() == 2 ? rot.method_10604(0) : 0, rot.size() == 2 ? rot.method_10604(1) : 0);
        // Motion is taken as stored, while the game zeroes any component larger than 10.
        if (mot.size() == 3) method_18800(mot.method_10611(0), mot.method_10611(1), mot.method_10611(2));
        field_5952 = nbt.method_10577("OnGround");
        noGravity = nbt.method_10577("NoGravity");
        method_5749(nbt);
    }

    /** Why an entity leaves the world. */
    public enum class_5529 { field_26998, field_26999 }

    private static class_2499 list(double... v) {
        class_2499 l = new class_2499();
        for (double d : v) l.add(class_2489.method_23241(d));
        return l;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "#" + id + String.format(" at (%.2f, %.2f, %.2f)", x, y, z);
    }
}
