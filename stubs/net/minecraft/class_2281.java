// Stand-in for Minecraft 1.20.1 ChestBlock (class_2281): keeps a chest block entity.
package net.minecraft;

public class class_2281 extends class_2248 {
    public static final class_2753 field_10768 = class_2753.method_11844("facing");

    public class_2281() {
        super(1.0, 0, false);
        withDefault(field_10768, class_2350.field_11043);
    }

    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2595(pos, state); }
}
