// Stand-in for Minecraft 1.20.1 EntityRenderer (class_897): base renderer; draws the name label of the targeted entity.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    private final class_327 field_27761;
    protected float field_4673;

    protected class_897(class_5617.class_5618 ctx) { field_4676 = ctx.dispatcher; field_27761 = ctx.textRenderer; }

    public abstract class_2960 method_3931(T entity);

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (method_3921(entity)) method_3926(entity, entity.method_5476(), matrices, vertexConsumers, light);
    }
    /** Simplified: only the entity the dispatcher marks as targeted gets a label. */
    protected boolean method_3921(T entity) { return entity == field_4676.field_4678; }

    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (field_4676.method_23168(entity) > 64 * 64) return;
        matrices.method_22903();
        matrices.method_22904(0.0, entity.method_17682() + 0.5, 0.0);
        matrices.method_22907(field_4676.method_24197());
        matrices.method_22905(-0.025f, -0.025f, 0.025f);
        float x = -field_27761.method_27525(text) / 2f;
        // Draws the label once, depth-tested and with its background, while Minecraft also draws a
        // faint see-through pass for entities that aren't sneaking.
        field_27761.method_30882(text, x, 0f, 0xFFFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers,
                class_327.class_6415.field_33994, 0x40000000, light);
        matrices.method_22909();
    }
    public class_327 method_3932() { return field_27761; }
}
