// Stand-in for Minecraft 1.20.1 SignBlock (class_2508): a standing sign, no collision, keeps its text.
package net.minecraft;

public class class_2508 extends class_2248 {
    public static final class_2758 field_11559 = class_2758.method_11867("rotation", 0, 15);

    public class_2508() {
        super(0, 0, false);
        withDefault(field_11559, 0);
    }

    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2625(pos, state); }
}
