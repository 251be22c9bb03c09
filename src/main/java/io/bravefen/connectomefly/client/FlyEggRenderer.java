package io.bravefen.connectomefly.client;

import io.bravefen.connectomefly.entity.FlyEggEntity;

import net.minecraft.class_1059;
import net.minecraft.class_2246;
import net.minecraft.class_2542;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/** Renders a FlyEggEntity as the vanilla egg block model, scaled down and tinted a pale
 *  yellow-white. The hatch stage advances in three steps with the egg's age, and the egg
 *  wobbles shortly before hatching. */
public class FlyEggRenderer extends class_897<FlyEggEntity> {
    private static final float TINT_R = 1.0f, TINT_G = 0.94f, TINT_B = 0.72f;

    public FlyEggRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // Shadow radius.
        this.field_4673 = 0.1f;
    }

    @Override
    public class_2960 method_3931(FlyEggEntity entity) {
        // The block model draws from the block atlas.
        return class_1059.field_5275;
    }

    @Override
    public void method_3936(FlyEggEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Three stages over 600 age ticks: 0 to 199 is stage 0, 200 to 399 stage 1, 400 and above
        // stage 2. E.g. age 450 gives 1350 / 600 = 2.
        int stage = Math.min(2, entity.getEggAge() * 3 / FlyEggEntity.HATCH_TICKS);
        class_2680 state = class_2246.field_10195.method_9564()
                .method_11657(class_2542.field_11710, 1)
                .method_11657(class_2542.field_11711, stage);

        // Fixed spin per entity id, a wobble close to hatching, then scale and
        // center the block model on the entity.
        matrices.method_22903();
        // Past age 540 the egg rocks up to ±6 degrees. tickDelta keeps the motion smooth between
        // ticks.
        float shake = entity.getEggAge() > 540
                ? (float) Math.sin((entity.field_6012 + tickDelta) * 1.4) * 6f : 0f;
        // Multiplying by the entity id gives each egg its own fixed spin.
        matrices.method_22907(class_7833.field_40716.rotationDegrees((entity.method_5628() * 37f) % 360f));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(shake));
        matrices.method_22905(0.7f, 0.7f, 0.7f);
        // Applied after the scale, so the unit block is centered with an offset of 0.35 blocks.
        matrices.method_22904(-0.5, 0.0, -0.5);

        // Wraps every layer the model asks for, so all its vertices get tinted.
        class_4597 tinted = layer -> new Tinted(vertexConsumers.getBuffer(layer));
        class_310.method_1551().method_1541().method_3353(
                state, matrices, tinted, light, class_4608.field_21444);
        // Popped before the superclass renders, so that output is not spun or scaled.
        matrices.method_22909();

        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** Passes every call through except color, which is scaled per channel by the tint. */
    private record Tinted(class_4588 in) implements class_4588 {
        @Override public class_4588 method_22912(double x, double y, double z) { in.method_22912(x, y, z); return this; }
        @Override public class_4588 method_1336(int r, int g, int b, int a) {
            // Truncates, e.g. blue 255 becomes 183.
            in.method_1336((int)(r * TINT_R), (int)(g * TINT_G), (int)(b * TINT_B), a); return this;
        }
        @Override public class_4588 method_22913(float u, float v) { in.method_22913(u, v); return this; }
        @Override public class_4588 method_22917(int u, int v) { in.method_22917(u, v); return this; }
        @Override public class_4588 method_22921(int u, int v) { in.method_22921(u, v); return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { in.method_22914(x, y, z); return this; }
        @Override public void method_1344() { in.method_1344(); }
        /**
         * The fixed-color path gets the same tint.
         */
        @Override public void method_22901(int r, int g, int b, int a) {
            in.method_22901((int)(r * TINT_R), (int)(g * TINT_G), (int)(b * TINT_B), a);
        }
        @Override public void method_35666() { in.method_35666(); }
    }
}
