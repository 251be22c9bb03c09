// Stand-in for Minecraft 1.20.1 LivingEntityRenderer (class_922): poses the model from the entity and renders it (no feature layers).
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;

    public class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx);
        field_4737 = model;
        field_4673 = shadowRadius;
    }
    @Override public M method_4038() { return field_4737; }

    @Override
    public void method_3936(T e, float yaw, float tickDelta, class_4587 m, class_4597 vcp, int light) {
        m.method_22903();
        float headYaw = class_3532.method_17821(tickDelta, e.field_6259, e.field_6241) - yaw;
        float pitch = class_3532.method_16439(tickDelta, e.field_6004, e.method_36455());
        // Uses the passed yaw, while Minecraft interpolates the entity's body yaw itself.
        m.method_22907(class_7833.field_40716.rotationDegrees(180f - yaw));
        // Tips linearly to 90 degrees over 20 ticks, while Minecraft eases in with a square root
        // and reaches 90 sooner.
        if (e.field_6213 > 0) m.method_22907(class_7833.field_40718.rotationDegrees(Math.min(1f, (e.field_6213 + tickDelta) / 20f) * 90f));
        m.method_22905(-1f, -1f, 1f);
        float s = e.method_17825();
        m.method_22905(s, s, s);
        m.method_46416(0f, -1.501f, 0f);
        float speed = Math.min(1f, e.field_42108.method_48570(tickDelta));
        field_4737.method_2819(e, e.field_42108.method_48572(tickDelta), speed, e.field_6012 + tickDelta, headYaw, pitch);
        class_1921 layer = method_24302(e, true, false, false);
        if (layer != null) {
            int overlay = e.field_6235 > 0 || e.field_6213 > 0 ? 3 << 16 : class_4608.field_21444; // red hurt tint
            field_4737.method_2828(m, vcp.getBuffer(layer), light, overlay, 1f, 1f, 1f, 1f);
        }
        m.method_22909();
        super.method_3936(e, yaw, tickDelta, m, vcp, light);
    }

    /** Translucent gives the translucent layer, a visible body the model's layer, otherwise none (glowing is ignored). */
    protected class_1921 method_24302(T e, boolean bodyVisible, boolean translucent, boolean glowing) {
        class_2960 texture = method_3931(e);
        if (translucent) return class_1921.method_23580(texture);
        return bodyVisible ? field_4737.method_23500(texture) : null;
    }
}
