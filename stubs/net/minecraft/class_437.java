// Stand-in for Minecraft 1.20.1 Screen (class_437): sized by the client on open; keeps its children; renders drawable ones.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787;
    public int field_22789, field_22790;    // width, height
    protected class_327 field_22793;
    public final List<class_364> field_22786 = new ArrayList<>(); // children, in the order added

    protected class_437(class_2561 title) { field_22785 = title; }

    /** Called by class_310.method_1507: takes client, size and font, clears the children, runs method_25426. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client; field_22793 = client.field_1772; field_22789 = width; field_22790 = height;
        field_22786.clear();
        method_25426();
    }
    protected void method_25426() {}
    protected <T extends class_364 & class_4068> T method_37063(T child) { field_22786.add(child); return child; }

    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_364 c : field_22786) if (c instanceof class_4068 d) d.method_25394(ctx, mouseX, mouseY, delta);
    }
    public void method_25420(class_332 ctx) { ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010); }
    public boolean method_25421() { return true; }
    public void method_25419() { field_22787.method_1507(null); }
}
