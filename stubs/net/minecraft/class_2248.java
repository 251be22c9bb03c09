// Stand-in for Minecraft 1.20.1 Block (class_2248): a block type with its collision height, light and default state.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public class class_2248 extends class_4970 implements class_1935 {
    /** Top of the collision box (1 full, 1.5 for a fence, gate or wall, 0.5 for a bottom slab or cake, 0 for none). */
    public final double collision;
    public final int luminance;
    public final boolean liquid;
    private final Map<String, Object> defaults = new TreeMap<>();
    private class_2680 defaultState;

    public class_2248(double collision, int luminance, boolean liquid) {
        this.collision = collision;
        this.luminance = luminance;
        this.liquid = liquid;
    }

    protected <T extends Comparable<T>> void withDefault(class_2769<T> property, T value) {
        defaults.put(property.method_11899(), value);
    }

    public class_2680 method_9564() {
        if (defaultState == null) defaultState = new class_2680(this, new TreeMap<>(defaults));
        return defaultState;
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override public class_1792 method_8389() { return class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(this)); }

    /** The block entity this block keeps, or null. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return null; }

    /** A right-click on the block; the stand-in blocks that react override this. */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** A punch on the block. */
    public void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {}
}
