// Stand-in for Minecraft 1.20.1 ModelPart (class_630): a posed tree of boxes; render() writes each box's 6 quads.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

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
    public void method_22703(class_4587 m) {
        m.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0)
            m.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
    }
    public void method_22699(class_4587 m, class_4588 vc, int light, int overlay, float r, float g, float b, float a) {
        if (!field_3665 || cuboids.isEmpty() && children.isEmpty()) return;
        m.method_22903();
        method_22703(m);
        for (class_628 c : cuboids) c.method_32089(m.method_23760(), vc, light, overlay, r, g, b, a);
        for (class_630 c : children.values()) c.method_22699(m, vc, light, overlay, r, g, b, a);
        m.method_22909();
    }

    /** A box with box-style UVs: 6 faces of 4 vertices, corners in 1/16 block. */
    public static final class class_628 {
        private static final int[][] FACES = {{0, 4, 6, 2}, {5, 1, 3, 7}, {0, 1, 5, 4}, {6, 7, 3, 2}, {1, 0, 2, 3}, {4, 5, 7, 6}};
        private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
        private final float[][] corners = new float[8][];
        private final float[][] uv = new float[6][]; // u0, v0, u1, v1 per face, already divided by texture size

        public class_628(int u, int v, float x, float y, float z, float sx, float sy, float sz,
                         float ex, float ey, float ez, boolean mirror, float texW, float texH) {
            float x0 = x - ex, x1 = x + sx + ex, y0 = y - ey, y1 = y + sy + ey, z0 = z - ez, z1 = z + sz + ez;
            if (mirror) { float t = x0; x0 = x1; x1 = t; }
            for (int i = 0; i < 8; i++)
                corners[i] = new float[]{(i & 1) != 0 ? x1 : x0, (i & 2) != 0 ? y1 : y0, (i & 4) != 0 ? z1 : z0};
            float[][] rects = {{u, v + sz, sz, sy}, {u + sz + sx, v + sz, sz, sy}, {u + sz, v, sx, sz},
                    {u + sz + sx, v, sx, sz}, {u + sz, v + sz, sx, sy}, {u + 2 * sz + sx, v + sz, sx, sy}};
            for (int f = 0; f < 6; f++) {
                float[] q = rects[f];
                uv[f] = new float[]{q[0] / texW, q[1] / texH, (q[0] + q[2]) / texW, (q[1] + q[3]) / texH};
                if (mirror) { float t = uv[f][0]; uv[f][0] = uv[f][2]; uv[f][2] = t; }
            }
        }

        public void method_32089(class_4587.class_4665 e, class_4588 vc, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f pm = e.method_23761();
            Matrix3f nm = e.method_23762();
            for (int f = 0; f < 6; f++) {
                Vector3f n = nm.transform(new Vector3f(NORMALS[f])).normalize();
                float[] t = uv[f];
                for (int k = 0; k < 4; k++) {
                    float[] c = corners[FACES[f][k]];
                    vc.method_22918(pm, c[0] / 16f, c[1] / 16f, c[2] / 16f).method_22915(r, g, b, a)
                            .method_22913(k < 2 ? t[2] : t[0], k == 0 || k == 3 ? t[1] : t[3])
                            .method_22922(overlay).method_22916(light).method_22914(n.x, n.y, n.z).method_1344();
                }
            }
        }
    }
}
