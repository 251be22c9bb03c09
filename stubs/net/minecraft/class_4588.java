// Stand-in for Minecraft 1.20.1 VertexConsumer (class_4588): the sink that renderers write vertices into.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface class_4588 {
    class_4588 method_22912(double x, double y, double z);
    class_4588 method_1336(int r, int g, int b, int a);
    class_4588 method_22913(float u, float v);
    class_4588 method_22917(int u, int v);
    class_4588 method_22921(int u, int v);
    class_4588 method_22914(float x, float y, float z);
    void method_1344();
    void method_22901(int r, int g, int b, int a);
    void method_35666();

    default class_4588 method_22915(float r, float g, float b, float a) {
        return method_1336((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }
    default class_4588 method_22916(int packedLight) { return method_22921(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }
    default class_4588 method_22922(int packedOverlay) { return method_22917(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF); }
    default class_4588 method_22918(Matrix4f m, float x, float y, float z) {
        Vector4f v = m.transform(new Vector4f(x, y, z, 1f));
        return method_22912(v.x, v.y, v.z);
    }
}
