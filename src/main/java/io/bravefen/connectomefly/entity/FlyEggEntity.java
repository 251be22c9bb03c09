/*
 * An egg counts its age up by one per server tick in the tracked value AGE, and at HATCH_TICKS
 * either spawns a new fly at its position or, if marked infertile, just removes itself. Age and
 * fertility are written to and read from saved data, and damage on the server destroys it with
 * particles and a sound. Each tick applies a small downward pull, moves, then damps the velocity.
 */
package io.bravefen.connectomefly.entity;

import io.bravefen.connectomefly.ConnectomeFlyMod;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;

/**
 * A fly egg. It ages every server tick and, once HATCH_TICKS is reached, hatches into a
 * connectome-fly if it's fertile; an infertile egg just disappears. Any hit squashes it.
 */
public class FlyEggEntity extends class_1297 {
    /**
     * Starts at 0 and is incremented only on the server.
     */
    private static final class_2940<Integer> AGE = class_2945.method_12791(FlyEggEntity.class, class_2943.field_13327);

    /** Ticks until hatching (30 seconds). */
    public static final int HATCH_TICKS = 600;

    public FlyEggEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693() {
        this.field_6011.method_12784(AGE, 0);
    }

    public int getEggAge() {
        return this.field_6011.method_12789(AGE);
    }

    /** Only a fertile egg becomes a fly; an egg saved without the flag counts as fertile. */
    private boolean fertile = true;

    public void setFertile(boolean f) {
        this.fertile = f;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        this.field_6011.method_12778(AGE, nbt.method_10550("EggAge"));
        this.fertile = !nbt.method_10545("Fertile") || nbt.method_10577("Fertile");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("EggAge", getEggAge());
        nbt.method_10556("Fertile", this.fertile);
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // A second hit on an already removed egg returns false and spawns nothing.
        if (!this.method_37908().field_9236 && !this.method_31481()) {
            ((class_3218) this.method_37908()).method_14199(class_2398.field_11246,
                this.method_23317(), this.method_23318() + 0.05, this.method_23321(), 6, 0.08, 0.04, 0.08, 0.02);
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_14687, class_3419.field_15254, 0.6F, 1.6F);
            this.method_31472();
            return true;
        }
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Unless gravity is off, y velocity gains -0.03 per tick before moving.
        if (!this.method_5740()) this.method_18799(this.method_18798().method_1031(0, -0.03, 0));
        this.method_5784(class_1313.field_6308, this.method_18798());
        // After moving, horizontal speed halves and vertical speed keeps 98 percent in the air or
        // drops to 0 on the ground; -0.03 in the air becomes -0.0294.
        this.method_18799(this.method_18798().method_18805(0.5, this.method_24828() ? 0.0 : 0.98, 0.5));
        // The client runs the motion above but stops here, so ageing and hatching happen only on
        // the server.
        if (this.method_37908().field_9236) return;
        int age = this.getEggAge() + 1;
        this.field_6011.method_12778(AGE, age);
        // Uses >= so a loaded egg already past HATCH_TICKS hatches on its next tick.
        if (age >= HATCH_TICKS) {
            // A new egg reaches 600 on its 600th server tick; both branches remove the egg, so
            // this runs once.
            if (this.fertile) hatch();
            else this.method_31472();
        }
    }

    private void hatch() {
        class_3218 world = (class_3218) this.method_37908();
        world.method_14199(class_2398.field_11204, this.method_23317(), this.method_23318() + 0.1, this.method_23321(), 8, 0.1, 0.05, 0.1, 0.01);
        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_14902, class_3419.field_15254, 0.7F, 1.5F);
        ConnectomeFlyEntity baby = ConnectomeFlyMod.CONNECTOME_FLY.method_5883(world);
        if (baby != null) {
            // Sex is a random boolean, growth starts at 0, and facing is a random yaw in [0, 360).
            baby.setMale(world.field_9229.method_43056());
            baby.setBodyMode(ConnectomeFlyEntity.defaultBody);
            baby.setGrowth(0);
            baby.method_5808(this.method_23317(), this.method_23318(), this.method_23321(),
                world.field_9229.method_43057() * 360.0F, 0.0F);
            baby.method_5943(world, world.method_8404(this.method_24515()),
                class_3730.field_16466, null, null);
            world.method_8649(baby);
        }
        // Removed whether or not a fly was created.
        this.method_31472();
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public class_243 method_29919() {
        return class_243.field_1353;
    }
}
