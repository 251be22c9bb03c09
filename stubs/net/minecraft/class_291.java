// Stand-in for Minecraft 1.20.1 VertexBuffer (class_291): keeps the uploaded vertex count; draw() is recorded, not drawn.
package net.minecraft;

import org.joml.Matrix4f;
import standin.Recorder;

public class class_291 implements AutoCloseable {
    private static class_291 bound;
    public int vertexCount;
    public boolean closed;

    public class_291(class_8555 usage) {}

    public void method_1353() { bound = this; }
    public static void method_1354() { bound = null; }
    /** As with GL, upload and draw act on the bound buffer: an unbound or closed one throws. */
    public void method_1352(class_287.class_7433 built) { check(); vertexCount = built.vertexCount(); }
    public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 shader) { check(); Recorder.bufferDraw(vertexCount); }
    private void check() {
        if (closed || bound != this) throw new IllegalStateException(closed ? "VertexBuffer closed" : "VertexBuffer not bound");
    }
    @Override public void close() { closed = true; }

    public enum class_8555 { field_44793, field_44794 } // STATIC, DYNAMIC
}
