// Stand-in for Minecraft 1.20.1 MobEntityRenderer (class_927): the living render plus the lead to the holding entity.
package net.minecraft;

import org.joml.Matrix4f;

public abstract class class_927<T extends class_1308, M extends class_583<T>> extends class_922<T, M> {
    public class_927(class_5617.class_5618 ctx, M model, float shadowRadius) { super(ctx, model, shadowRadius); }

    /** The host calls method_3936; it goes through the mob-level method_4072, which mods override. */
    @Override
    public void method_3936(T e, float yaw, float tickDelta, class_4587 m, class_4597 vcp, int light) {
        method_4072(e, yaw, tickDelta, m, vcp, light);
    }
    public void method_4072(T e, float yaw, float tickDelta, class_4587 m, class_4597 vcp, int light) {
        super.method_3936(e, yaw, tickDelta, m, vcp, light);
        class_1297 holder = e.method_5933();
        if (holder != null) renderLead(e, tickDelta, m, vcp, holder, light);
    }
    @Override protected boolean method_3921(T e) { return method_4071(e); }
    protected boolean method_4071(T e) { return super.method_3921(e); }

    /** A sagging ribbon of 25 vertex pairs from the mob's leash offset to the holder's leash point. */
    private void renderLead(T e, float tickDelta, class_4587 m, class_4597 vcp, class_1297 holder, int light) {
        class_243 o = e.method_29919(), d = holder.method_30951(tickDelta).method_1020(e.method_30950(tickDelta)).method_1020(o);
        class_4588 vc = vcp.getBuffer(class_1921.method_23587());
        Matrix4f mat = m.method_23760().method_23761();
        for (int i = 0; i <= 24; i++) {
            float t = i / 24f, x = (float) (o.field_1352 + d.field_1352 * t), z = (float) (o.field_1350 + d.field_1350 * t);
            float y = (float) (o.field_1351 + d.field_1351 * t) - 1.2f * t * (1 - t);
            vc.method_22918(mat, x, y, z).method_22915(0.5f, 0.4f, 0.3f, 1f).method_22916(light).method_1344();
            vc.method_22918(mat, x, y + 0.05f, z).method_22915(0.5f, 0.4f, 0.3f, 1f).method_22916(light).method_1344();
        }
    }
}
