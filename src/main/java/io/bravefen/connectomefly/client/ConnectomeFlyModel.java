/*
 * Builds the fly's model tree: a body pivoted at height 21 that holds a thorax, head, two flat
 * wings and three pairs of legs, on a 64 by 64 texture. The constructor finds the head and wings
 * by the names used in getTexturedModelData, so those names must stay in step. Each frame the head
 * follows the entity's yaw and pitch, and both wings flap from a sine of the animation time.
 */
package io.bravefen.connectomefly.client;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

public class ConnectomeFlyModel extends class_583<ConnectomeFlyEntity> {

    private final class_630 root;
    private final class_630 head;
    private final class_630 leftWing;
    private final class_630 rightWing;

    /**
     * Looks up children by the names given in getTexturedModelData. Renaming a part in one place
     * and not the other breaks this lookup.
     */
    public ConnectomeFlyModel(class_630 root) {
        this.root = root;
        class_630 body = root.method_32086("body");
        this.head = body.method_32086("head");
        this.leftWing = body.method_32086("left_wing");
        this.rightWing = body.method_32086("right_wing");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // A 4 by 3 by 5 box pivoted at (0, 21, 0). All other parts hang off it, so moving the body
        // moves them too.
        class_5610 body = root.method_32117("body",
                class_5606.method_32108().method_32101(0, 0).method_32097(-2.0f, -1.5f, -1.0f, 4.0f, 3.0f, 5.0f),
                class_5603.method_32090(0.0f, 21.0f, 0.0f));
        body.method_32117("thorax",
                class_5606.method_32108().method_32101(0, 8).method_32097(-1.5f, -1.5f, -3.5f, 3.0f, 3.0f, 3.0f),
                class_5603.field_27701);
        body.method_32117("head",
                class_5606.method_32108().method_32101(18, 0).method_32097(-1.5f, -1.0f, -2.0f, 3.0f, 2.0f, 2.0f),
                class_5603.method_32090(0.0f, -0.5f, -3.5f));
        // The wing has zero height, making it a flat plane. The right wing is mirrored and extends
        // toward negative x, so the two wings are symmetric about the body.
        body.method_32117("left_wing",
                class_5606.method_32108().method_32101(32, 0)
                        .method_32098(0.0f, 0.0f, 0.0f, 5.0f, 0.0f, 7.0f, new class_5605(0.0f)),
                class_5603.method_32090(1.0f, -1.5f, -2.5f));
        body.method_32117("right_wing",
                class_5606.method_32108().method_32101(32, 8).method_32096()
                        .method_32098(-5.0f, 0.0f, 0.0f, 5.0f, 0.0f, 7.0f, new class_5605(0.0f)),
                class_5603.method_32090(-1.0f, -1.5f, -2.5f));
        for (int i = 0; i < 3; i++) {
            // Gives z values of -3, -1.5 and 0, one leg pair per step. Each pair is splayed
            // outward by a roll of ±0.5 radians.
            float z = -3.0f + i * 1.5f;
            body.method_32117("left_leg_" + i,
                    class_5606.method_32108().method_32101(0, 14).method_32097(0.0f, 0.0f, 0.0f, 1.0f, 3.0f, 1.0f),
                    class_5603.method_32091(1.2f, 1.0f, z, 0.0f, 0.0f, -0.5f));
            body.method_32117("right_leg_" + i,
                    class_5606.method_32108().method_32101(0, 14).method_32097(-1.0f, 0.0f, 0.0f, 1.0f, 3.0f, 1.0f),
                    class_5603.method_32091(-1.2f, 1.0f, z, 0.0f, 0.0f, 0.5f));
        }
        // The texture size must match the UV offsets used above, which reach up to 32 on the u
        // axis.
        return class_5607.method_32110(modelData, 64, 64);
    }

    @Override
    public void method_2819(ConnectomeFlyEntity entity, float limbAngle, float limbDistance,
                          float animationProgress, float headYaw, float headPitch) {
        // Converts degrees to radians. For example, 90 degrees gives about 1.571.
        head.field_3675 = headYaw * ((float) Math.PI / 180f);
        head.field_3654 = headPitch * ((float) Math.PI / 180f);

        // The sine has amplitude 0.55 and a period of 2π/2.1, about 3 animation ticks. With the
        // 0.25 bias, the left wing swings between -0.3 and 0.8, and the right wing mirrors it.
        float flap = class_3532.method_15374(animationProgress * 2.1f) * 0.55f;
        leftWing.field_3674 = 0.25f + flap;
        rightWing.field_3674 = -0.25f - flap;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                       float red, float green, float blue, float alpha) {
        // Rendering the root draws the whole part tree, including the animated head and wings.
        root.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
    }
}
