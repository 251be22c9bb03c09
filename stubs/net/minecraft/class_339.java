// Stand-in for Minecraft 1.20.1 ClickableWidget (class_339): a positioned widget with a label, drawn as a fill plus its text.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    public int field_22760, field_22761, field_22758, field_22759; // x, y, width, height
    protected class_2561 field_22754;                              // message
    public boolean field_22764 = true;                             // visible

    public class_339(int x, int y, int width, int height, class_2561 message) {
        field_22760 = x; field_22761 = y; field_22758 = width; field_22759 = height; field_22754 = message;
    }
    public class_2561 method_25369() { return field_22754; }

    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        class_327 tr = class_310.method_1551().field_1772;
        String s = field_22754.getString();
        ctx.method_25294(field_22760, field_22761, field_22760 + field_22758, field_22761 + field_22759, 0xFF6F6F6F);
        ctx.method_25303(tr, s, field_22760 + (field_22758 - tr.method_1727(s)) / 2, field_22761 + (field_22759 - 8) / 2, 0xFFFFFF);
    }
}
