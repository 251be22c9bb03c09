// Stand-in for Minecraft 1.20.1 BufferBuilder (class_287): counts the vertices finished between begin and end.
package net.minecraft;

public class class_287 implements class_4588 {
    private int count;
    private boolean building;
    private class_293.class_5596 mode;

    /**
     * The capacity is ignored and no vertex data is stored; only the count of next calls reaches
     * the built result.
     */
    public class_287(int capacityBytes) {}

    public void method_1328(class_293.class_5596 mode, class_293 format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true; this.mode = mode; count = 0;
    }
    public class_7433 method_1326() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new class_7433(mode, count);
    }
    @Override public class_4588 method_22912(double x, double y, double z) {
        if (!building) throw new IllegalStateException("Not building!");
        return this;
    }
    @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
    @Override public class_4588 method_22913(float u, float v) { return this; }
    @Override public class_4588 method_22917(int u, int v) { return this; }
    @Override public class_4588 method_22921(int u, int v) { return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    @Override public void method_1344() { count++; }
    @Override public void method_22901(int r, int g, int b, int a) {}
    @Override public void method_35666() {}

    public record class_7433(class_293.class_5596 mode, int vertexCount) {}
}
