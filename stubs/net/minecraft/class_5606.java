// Stand-in for Minecraft 1.20.1 ModelPartBuilder (class_5606): collects the boxes of one model part.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    private final List<float[]> boxes = new ArrayList<>(); // u, v, x, y, z, sx, sy, sz, dx, dy, dz, mirror
    private int u, v;
    private boolean mirror;

    public static class_5606 method_32108() { return new class_5606(); }
    public class_5606 method_32101(int u, int v) { this.u = u; this.v = v; return this; }
    public class_5606 method_32096() { mirror = true; return this; }
    public class_5606 method_32097(float x, float y, float z, float sx, float sy, float sz) {
        return method_32098(x, y, z, sx, sy, sz, new class_5605(0f));
    }
    public class_5606 method_32098(float x, float y, float z, float sx, float sy, float sz, class_5605 d) {
        boxes.add(new float[]{u, v, x, y, z, sx, sy, sz, d.field_27716, d.field_27717, d.field_27718, mirror ? 1 : 0});
        return this;
    }
    List<class_630.class_628> build(int texW, int texH) {
        List<class_630.class_628> out = new ArrayList<>();
        for (float[] b : boxes) out.add(new class_630.class_628((int) b[0], (int) b[1], b[2], b[3], b[4], b[5], b[6], b[7],
                b[8], b[9], b[10], b[11] != 0, texW, texH));
        return out;
    }
}
