// Stand-in for Minecraft 1.20.1 AnimalModel (class_4592): renders its head parts then its body parts (no baby scaling).
package net.minecraft;

public abstract class class_4592<E extends class_1297> extends class_583<E> {
    protected abstract Iterable<class_630> method_22946(); // head parts
    protected abstract Iterable<class_630> method_22948(); // body parts

    @Override
    public void method_2828(class_4587 m, class_4588 vc, int light, int overlay, float r, float g, float b, float a) {
        for (class_630 p : method_22946()) p.method_22699(m, vc, light, overlay, r, g, b, a);
        for (class_630 p : method_22948()) p.method_22699(m, vc, light, overlay, r, g, b, a);
    }
}
