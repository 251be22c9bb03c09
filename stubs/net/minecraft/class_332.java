// Stand-in for Minecraft 1.20.1 DrawContext (class_332): records fills and text (see Recorder) through its own matrix stack.
package net.minecraft;

import standin.Recorder;

public class class_332 {
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }
    /**
     * The corners go to Recorder as given, while the game reorders each pair before drawing.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Recorder.fill(matrices.method_23760().method_23761(), x1, y1, x2, y2, color);
    }
    public int method_25303(class_327 tr, String text, int x, int y, int color) {
        return tr.method_27521(text, x, y, color, true, matrices.method_23760().method_23761(), null,
                class_327.class_6415.field_33994, 0, 0xF000F0);
    }
    public int method_35720(class_327 tr, class_5481 text, int x, int y, int color) {
        return method_25303(tr, text.asString(), x, y, color);
    }
}
