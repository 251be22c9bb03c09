// Stand-in for Minecraft 1.20.1 LeveledCauldronBlock (class_5556).
package net.minecraft;

public class class_5556 extends class_2248 {
    public static final class_2758 field_27206 = class_2758.method_11867("level", 1, 3);

    public class_5556() {
        super(1.0, 0, false);
        withDefault(field_27206, 1);
    }
}
