// Stand-in for Minecraft 1.20.1 SweetBerryBushBlock (class_3830): a plant with an age.
package net.minecraft;

public class class_3830 extends class_2248 {
    public static final class_2758 field_17000 = class_2758.method_11867("age", 0, 3);

    public class_3830() {
        super(0, 0, false);
        withDefault(field_17000, 0);
    }
}
