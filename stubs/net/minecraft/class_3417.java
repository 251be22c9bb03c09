// Stand-in for Minecraft 1.20.1 SoundEvents (class_3417): the sounds the mod and the stand-in blocks play.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14687 = of("entity.turtle.egg_break");
    public static final class_3414 field_14902 = of("entity.turtle.egg_hatch");
    public static final class_3414 field_17265 = of("block.bell.use");
    public static final class_6880.class_6883<class_3414> field_15114 = new class_6880.class_6883<>(of("block.note_block.harp"));

    private class_3417() {}

    private static class_3414 of(String id) { return new class_3414(new class_2960(id)); }

    static class_3414 disc(String name) { return of("music_disc." + name); }
}
