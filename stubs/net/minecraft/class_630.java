// Stand-in for Minecraft 1.20.1 ModelPart (class_630): a posed tree of boxes; render() writes each box's 6 quads.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds only pivot, rotation and visibility; the game's ModelPart also has x, y and z scale fields
 * and a hidden flag, which this stub lacks.
 */
public final class class_630 {
    public float field_3657, field_3656, field_3655; // pivot x, y, z (1/16 block)
    public float field_3654, field_3675, field_3674; // pitch, yaw, roll (radians)
    public boolean field_3665 = true;                // visible
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) { this.cuboids = cuboids; this.children = children; }

    public class_630 method_32086(String name) {
        class_630 c = children.get(name);
        if (c == null) throw new NoSuchElementException("Can't find part " + name);
        return c;
    }
    public void method_32085(class_5603 t) {
        field_3657 = t.field_27702; field_3656 = t.field_27703; field_3655 = t.field_27704;
        field_3654 = t.field_27705; field_3675 = t.field_27706; field_3674 = t.field_27707;
    }
    /**
     * Unlike the game's render, nothing scales the matrices after the rotation, and the cuboids
     * are drawn whenever the part is visible.
     */
    public void method_22699(class_4587 m, class_4588 vc, int light, int overlay, float r, float g, float b, float a) {
        if (!field_3665 || cuboids.isEmpty() && children.isEmpty()) return;
        m.method_22903();
        m.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        m.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        for (class_628 c : cuboids) c.method_32089(m.method_23760(), vc, light, overlay, r, g, b, a);
        for (class_630 c : children.values()) c.method_22699(m, vc, light, overlay, r, g, b, a);
        m.method_22909();
    }

    /** A box (1/16 block units) with box-layout UVs: 6 faces of 4 vertices. */
    public static final class class_628 {
        // faces -x +x -y +y -z +z; corner index bits: 1 = max x, 2 = max y, 4 = max z
        private static final int[][] FACES = {{0, 4, 6, 2}, {5, 1, 3, 7}, {0, 1, 5, 4}, {6, 7, 3, 2}, {1, 0, 2, 3}, {4, 5, 7, 6}};
        private final float[] lo, hi;
        private final float[][] uv = new float[6][]; // u0, v0, u1, v1 per face, in 0..1

        public class_628(int u, int v, float x, float y, float z, float sx, float sy, float sz,
                         float ex, float ey, float ez, boolean mirror, float texW, float texH) {
            lo = new float[]{mirror ? x + sx + ex : x - ex, y - ey, z - ez};
            hi = new float[]{mirror ? x - ex : x + sx + ex, y + sy + ey, z + sz + ez};
            float[][] r = {{u, v + sz, sz, sy}, {u + sz + sx, v + sz, sz, sy}, {u + sz, v, sx, sz},
                    {u + sz + sx, v, sx, sz}, {u + sz, v + sz, sx, sy}, {u + 2 * sz + sx, v + sz, sx, sy}};
            for (int f = 0; f < 6; f++) {
                float u0 = r[f][0], u1 = u0 + r[f][2];
                uv[f] = new float[]{(mirror ? u1 : u0) / texW, r[f][1] / texH, (mirror ? u0 : u1) / texW, (r[f][1] + r[f][3]) / texH};
            }
        }

        public void method_32089(class_4587.class_4665 e, class_4588 vc, int light, int overlay, float r, float g, float b, float a) {
            for (int f = 0; f < 6; f++) {
                Vector3f n = new Vector3f();
                n.setComponent(f / 2, f % 2 == 0 ? -1 : 1);
                e.method_23762().transform(n).normalize();
                for (int k = 0; k < 4; k++) {
                    int c = FACES[f][k];
                    vc.method_22918(e.method_23761(), ((c & 1) != 0 ? hi : lo)[0] / 16f, ((c & 2) != 0 ? hi : lo)[1] / 16f, ((c & 4) != 0 ? hi : lo)[2] / 16f)
                            .method_22915(r, g, b, a).method_22913(uv[f][k < 2 ? 2 : 0], uv[f][k == 0 || k == 3 ? 1 : 3])
                            .method_22922(overlay).method_22916(light).method_22914(n.x, n.y, n.z).method_1344();
                }
            }
        }
    }
}
