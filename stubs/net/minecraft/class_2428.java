// Stand-in for Minecraft 1.20.1 NoteBlock (class_2428): plays a note when used or punched.
package net.minecraft;

public class class_2428 extends class_2248 {
    public class_2428() { super(1.0, 0, false); }

    private void play(class_1937 world, class_2338 pos) {
        world.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, class_3417.field_15114.comp_349(), class_3419.field_15247, 3.0f, 1.0f);
    }

    /**
     * No note or instrument is kept, so each use or punch plays the same sound at pitch 1, unlike
     * the game, whose use steps the note.
     */
    @Override public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        play(world, pos);
        return class_1269.field_5812;
    }

    @Override public void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) { play(world, pos); }
}
