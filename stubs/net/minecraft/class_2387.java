// Stand-in for Minecraft 1.20.1 JukeboxBlock (class_2387): takes a music disc from the hand and plays it; used again, gives it back.
package net.minecraft;

public class class_2387 extends class_2248 {
    public static final class_2746 field_11180 = class_2746.method_11825("has_record");

    public class_2387() {
        super(1.0, 0, false);
        withDefault(field_11180, false);
    }

    @Override public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 held = player.method_6047();
        if (state.method_11654(field_11180)) {
            // This only clears the flag and never returns the disc, unlike the game, which drops
            // the record as an item.
            world.method_8501(pos, state.method_11657(field_11180, false));
            return class_1269.field_5812;
        }
        if (held.method_7909() instanceof class_1813) {
            world.method_8501(pos, state.method_11657(field_11180, true));
            world.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    ((class_1813) held.method_7909()).sound, class_3419.field_15247, 4.0f, 1.0f);
            held.method_7934(1);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
