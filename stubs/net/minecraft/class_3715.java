// Stand-in for Minecraft 1.20.1 LecternBlock (class_3715): keeps a lectern block entity.
package net.minecraft;

public class class_3715 extends class_2248 {
    public static final class_2753 field_16404 = class_2753.method_11844("facing");
    public static final class_2746 field_17366 = class_2746.method_11825("has_book");

    /**
     * The game's lectern also has a powered property, which this stub lacks.
     */
    public class_3715() {
        super(1.0, 0, false);
        withDefault(field_16404, class_2350.field_11043);
        withDefault(field_17366, false);
    }

    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_3722(pos, state); }
}
