// Stand-in for Minecraft 1.20.1 BellBlock (class_3709): rings when used.
package net.minecraft;

public class class_3709 extends class_2248 {
    public class_3709() { super(1.0, 0, false); }

    /**
     * Rings on every use, while the game rings only when the hit lands on the bell and otherwise
     * passes.
     */
    @Override public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        world.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, class_3417.field_17265, class_3419.field_15245, 2.0f, 1.0f);
        return class_1269.field_5812;
    }
}
