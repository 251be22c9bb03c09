// Stand-in for Minecraft 1.20.1 LivingEntity (class_1309): health from its attributes, damage and death,
// hurt time, limbs, head and body yaw, and the plain movement (gravity, drag) of tickMovement.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private final class_5132 attributes;
    private float health;
    public int field_6213, field_6235;
    public float field_6241, field_6259, field_6283, field_6220;
    public final class_8080 field_42108 = new class_8080();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 a = net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.get(type);
        this.attributes = a != null ? a : class_5132.method_26861().method_26867(class_5134.field_23716).method_26866();
        this.health = method_6063();
    }

    /**
     * A missing attribute gives its fallback value here, where the game throws.
     */
    public double method_26825(class_1320 a) { return attributes.method_27310(a) ? attributes.method_26864(a) : a.fallback; }
    public float method_6063() { return (float) method_26825(class_5134.field_23716); }
    public float method_6032() { return health; }
    public void method_6033(float h) { health = Math.max(0, Math.min(method_6063(), h)); }
    public boolean method_29504() { return health <= 0; }
    @Override public boolean method_5805() { return !method_31481() && health > 0; }
    public boolean method_6109() { return false; }
    public float method_17825() { return method_6109() ? 0.5f : 1.0f; }
    public class_5819 method_6051() { return field_5974; }
    /**
     * The main hand is always empty here.
     */
    public class_1799 method_6047() { return class_1799.field_8037; }
    @Override public float method_5791() { return field_6241; }
    @Override public void method_5847(float v) { field_6241 = v; }

    /** Takes the damage unless dead or still hurt from the last hit; at 0 health the entity dies. */
    @Override public boolean method_5643(class_1282 source, float amount) {
        // Any hit within 10 ticks of the last is refused here, while the game uses a 20-tick
        // window that still lets a larger hit deal its excess, and it applies armor and knockback.
        if (method_37908().field_9236 || method_29504() || field_6235 > 0) return false;
        method_6033(health - amount);
        field_6235 = 10;
        if (method_29504()) method_6078(source);
        return true;
    }
    public void method_6078(class_1282 source) {}

    @Override public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        if (method_29504() && ++field_6213 >= 20) method_5650(class_5529.field_26998);
        method_6007();
        double dx = method_23317() - field_6014, dz = method_23321() - field_5969;
        field_42108.method_48568((float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0), 0.4f);
    }

    /** Gravity, the move and the drag; contact with cactus or lava hurts as in the game. */
    public void method_6007() {
        class_243 v = method_18798();
        // Gravity is applied before the move here, while the game subtracts it after.
        if (!method_5740()) v = v.method_1031(0, -0.08, 0);
        method_5784(class_1313.field_6308, v);
        double drag = method_24828() ? 0.546 : 0.91;
        method_18799(method_18798().method_18805(drag, 0.98, drag));
        contactDamage();
    }

    private void contactDamage() {
        if (method_37908().field_9236) return;
        class_238 b = method_5829().method_1014(0.01);
        for (int x = (int) Math.floor(b.field_1323); x < Math.ceil(b.field_1320); x++)
            for (int y = (int) Math.floor(b.field_1322); y < Math.ceil(b.field_1325); y++)
                for (int z = (int) Math.floor(b.field_1321); z < Math.ceil(b.field_1324); z++) {
                    class_2680 s = method_37908().method_8320(new class_2338(x, y, z));
                    if (s.method_27852(class_2246.field_10029)) method_5643(method_48923().method_48826(), 1.0f);
                    else if (s.method_27852(class_2246.field_10164)) method_5643(method_48923().method_48817(), 4.0f);
                }
    }

    @Override protected void method_5693() {}
    @Override public void method_5652(class_2487 nbt) { nbt.method_10548("Health", health); }
    @Override public void method_5749(class_2487 nbt) { if (nbt.method_10545("Health")) method_6033(nbt.method_10583("Health")); }
}
