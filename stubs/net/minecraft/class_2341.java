// Stand-in for Minecraft 1.20.1 WallMountedBlock (class_2341).
package net.minecraft;

public class class_2341 extends class_2383 {
    public static final class_2754<class_2738> field_11007 = class_2754.method_11850("face", class_2738.class);

    public class_2341() {
        super(0);
        withDefault(field_11007, class_2738.field_12471);
    }
}
