// Stand-in for Minecraft 1.20.1 HorizontalFacingBlock (class_2383).
package net.minecraft;

public class class_2383 extends class_2248 {
    public static final class_2753 field_11177 = class_2753.method_11844("facing");

    public class_2383(double collision) {
        super(collision, 0, false);
        // The game's horizontal-facing block sets no default facing; its subclasses do.
        withDefault(field_11177, class_2350.field_11043);
    }
}
