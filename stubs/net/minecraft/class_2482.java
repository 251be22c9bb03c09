// Stand-in for Minecraft 1.20.1 SlabBlock (class_2482): a bottom slab is half a block tall.
package net.minecraft;

public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2754.method_11850("type", class_2771.class);

    public class_2482() {
        super(0.5, 0, false);
        withDefault(field_11501, class_2771.field_12681);
    }
}
