// Stand-in for Minecraft 1.20.1 TurtleEggBlock (class_2542): its EGGS and HATCH properties.
package net.minecraft;

public class class_2542 extends class_2248 {
    public static final class_2758 field_11710 = class_2758.method_11867("eggs", 1, 4);
    public static final class_2758 field_11711 = class_2758.method_11867("hatch", 0, 2);

    public class_2542() {
        super(0.45, 0, false);
        withDefault(field_11710, 1);
        withDefault(field_11711, 0);
    }
}
