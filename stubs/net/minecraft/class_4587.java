// Stand-in for Minecraft 1.20.1 MatrixStack (class_4587): a stack of position/normal matrices on JOML.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.addLast(new class_4665(new Matrix4f(), new Matrix3f())); }

    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }
    public void method_46416(float x, float y, float z) { stack.getLast().pos.translate(x, y, z); }
    /**
     * For an uneven scale, the game also multiplies the normal factors by the inverse cube root of
     * their product, which this stub does not.
     */
    public void method_22905(float x, float y, float z) {
        class_4665 e = stack.getLast();
        e.pos.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) e.normal.scale(-1f); }
        else e.normal.scale(1f / x, 1f / y, 1f / z);
    }
    public void method_22907(Quaternionf q) { class_4665 e = stack.getLast(); e.pos.rotate(q); e.normal.rotate(q); }
    public void method_34425(Matrix4f m) { stack.getLast().pos.mul(m); }
    public void method_22903() {
        class_4665 e = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(e.pos), new Matrix3f(e.normal)));
    }
    /** Unlike the game, popping the root entry throws, so unbalanced push/pop shows up at once. */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("MatrixStack: pop without push");
        stack.removeLast();
    }
    public class_4665 method_23760() { return stack.getLast(); }

    public static final class class_4665 {
        final Matrix4f pos;
        final Matrix3f normal;
        class_4665(Matrix4f pos, Matrix3f normal) { this.pos = pos; this.normal = normal; }
        public Matrix4f method_23761() { return pos; }
        public Matrix3f method_23762() { return normal; }
    }
}
