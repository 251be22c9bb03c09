// Stand-in for Minecraft 1.20.1 BeeEntityModel (class_4495): a simple bee of our own (body, stinger, antennae, wings, legs).
package net.minecraft;

import java.util.List;

public class class_4495<T extends class_4466> extends class_4592<T> {
    private final class_630 bone, leftWing, rightWing, legs;

    public class_4495(class_630 root) {
        bone = root.method_32086("bone");
        leftWing = bone.method_32086("left_wing");
        rightWing = bone.method_32086("right_wing");
        legs = bone.method_32086("legs");
    }

    public static class_5607 method_31981() {
        class_5609 data = new class_5609();
        class_5610 bone = data.method_32111().method_32117("bone", class_5606.method_32108(), class_5603.method_32090(0, 19, 0));
        bone.method_32117("body", class_5606.method_32108().method_32097(-3.5f, -4, -5, 7, 7, 10)
                .method_32101(24, 7).method_32097(0, -1, 5, 0, 1, 2)                                    // stinger
                .method_32101(2, 0).method_32097(1, -4, -8, 1, 2, 3).method_32097(-2, -4, -8, 1, 2, 3), // antennae
                class_5603.field_27701);
        bone.method_32117("left_wing", class_5606.method_32108().method_32101(0, 18).method_32096().method_32097(0, 0, 0, 9, 0, 6), class_5603.method_32090(1.5f, -4, -3));
        bone.method_32117("right_wing", class_5606.method_32108().method_32101(0, 18).method_32097(-9, 0, 0, 9, 0, 6), class_5603.method_32090(-1.5f, -4, -3));
        bone.method_32117("legs", class_5606.method_32108().method_32101(26, 1).method_32097(-3.5f, 0, -2, 7, 2, 0)
                .method_32097(-3.5f, 0, 0, 7, 2, 0).method_32097(-3.5f, 0, 2, 7, 2, 0), class_5603.method_32090(0, 3, 0));
        return class_5607.method_32110(data, 64, 64);
    }

    /** Leans the body with vertical speed: nose down when sinking, up when climbing. */
    public void method_22111(T bee, float limbAngle, float limbDistance, float tickDelta) {
        // The game takes this pitch from the bee's eased body pitch and hides the stinger once the
        // bee has stung, but here the stinger is a cuboid of the body and is always drawn.
        bone.field_3654 = (float) Math.max(-0.4, Math.min(0.4, -bee.method_18798().field_1351 * 3));
    }

    /** Airborne: wings beat, legs tuck and the body bobs. On the ground at rest: all still. */
    public void method_22112(T bee, float limbAngle, float limbDistance, float progress, float headYaw, float headPitch) {
        class_243 v = bee.method_18798();
        boolean air = !bee.method_24828() || v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350 > 1e-6;
        float beat = air ? class_3532.method_15374(progress * 2.1f) * 0.7f : 0f;
        rightWing.field_3674 = beat;
        leftWing.field_3674 = -beat;
        legs.field_3654 = air ? 0.7f : 0f;
        bone.field_3656 = 19 - (air ? class_3532.method_15374(progress * 0.18f) * 0.9f : 0f);
    }

    @Override public void method_2819(T bee, float a, float d, float p, float hy, float hp) { method_22112(bee, a, d, p, hy, hp); }
    @Override protected Iterable<class_630> method_22946() { return List.of(); }
    @Override protected Iterable<class_630> method_22948() { return List.of(bone); }
}
