// Stand-in for Minecraft 1.20.1 Blocks (class_2246): the blocks the mod and the host name, registered by id.
// Ids of constants that Yarn leaves unnamed are guesses (see shared/mc-names.md).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = reg("air", new class_2248(0, 0, false));
    public static final class_2248 field_10340 = reg("stone", new class_2248(1, 0, false));
    public static final class_2248 field_10219 = reg("grass_block", new class_2248(1, 0, false));
    public static final class_2248 field_10033 = reg("glass", new class_2248(1, 0, false));
    public static final class_2248 field_27115 = reg("tinted_glass", new class_2248(1, 0, false));
    public static final class_2248 field_10467 = reg("smooth_sandstone", new class_2248(1, 0, false));
    public static final class_2248 field_10093 = reg("polished_andesite", new class_2248(1, 0, false));
    public static final class_2248 field_10188 = reg("oak_fence_gate", new class_2349());
    public static final class_2248 field_10121 = reg("oak_sign", new class_2508());
    public static final class_2248 field_16330 = reg("lectern", new class_3715());
    public static final class_2248 field_10421 = reg("lime_concrete", new class_2248(1, 0, false));
    public static final class_2248 field_10057 = reg("oak_button", new class_2269());
    public static final class_2248 field_10494 = reg("stone_button", new class_2269());
    public static final class_2248 field_10458 = reg("black_concrete", new class_2248(1, 0, false));
    public static final class_2248 field_10107 = reg("white_concrete", new class_2248(1, 0, false));
    public static final class_2248 field_10346 = reg("polished_diorite", new class_2248(1, 0, false));
    public static final class_2248 field_23151 = reg("polished_basalt", new class_2248(1, 0, false));
    public static final class_2248 field_10620 = reg("oak_fence", new class_2248(1.5, 0, false));
    public static final class_2248 field_10625 = reg("cobblestone_wall", new class_2248(1.5, 0, false));
    public static final class_2248 field_10179 = reg("note_block", new class_2428());
    public static final class_2248 field_10223 = reg("jukebox", new class_2387());
    public static final class_2248 field_10034 = reg("chest", new class_2281());
    public static final class_2248 field_16332 = reg("bell", new class_3709());
    public static final class_2248 field_28674 = reg("flowering_azalea_leaves", new class_2397());
    public static final class_2248 field_10183 = reg("cake", new class_2248(0.5, 0, false));
    public static final class_2248 field_10545 = reg("melon", new class_2248(1, 0, false));
    /**
     * A full-height collision here; Minecraft's honey block collides as a box fifteen sixteenths
     * tall.
     */
    public static final class_2248 field_21211 = reg("honey_block", new class_2248(1, 0, false));
    public static final class_2248 field_10606 = reg("wither_rose", new class_2248(0, 0, false));
    public static final class_2248 field_27097 = reg("water_cauldron", new class_5556());
    /**
     * Half a block tall with fixed light here; Minecraft's campfire is seven sixteenths tall and
     * gives no light when unlit.
     */
    public static final class_2248 field_17350 = reg("campfire", new class_2248(0.5, 15, false));
    public static final class_2248 field_10576 = reg("iron_bars", new class_2248(1, 0, false));
    public static final class_2248 field_10566 = reg("dirt", new class_2248(1, 0, false));
    public static final class_2248 field_16999 = reg("sweet_berry_bush", new class_3830());
    public static final class_2248 field_10164 = reg("lava", new class_2248(0, 15, true));
    public static final class_2248 field_10092 = reg("magma_block", new class_2248(1, 3, false));
    public static final class_2248 field_10382 = reg("water", new class_2248(0, 0, true));
    public static final class_2248 field_10500 = reg("dark_oak_slab", new class_2482());
    public static final class_2248 field_10132 = reg("dark_oak_fence", new class_2248(1.5, 0, false));
    public static final class_2248 field_10491 = reg("snow_block", new class_2248(1, 0, false));
    public static final class_2248 field_10225 = reg("packed_ice", new class_2248(1, 0, false));
    /**
     * No collision here; in Minecraft powder snow holds up entities in leather boots and blocks
     * falling ones.
     */
    public static final class_2248 field_27879 = reg("powder_snow", new class_2248(0, 0, false));
    public static final class_2248 field_23261 = reg("lodestone", new class_2248(1, 0, false));
    public static final class_2248 field_10171 = reg("glowstone", new class_2248(1, 15, false));
    public static final class_2248 field_10402 = reg("mycelium", new class_2248(1, 0, false));
    public static final class_2248 field_10251 = reg("brown_mushroom", new class_2248(0, 1, false));
    public static final class_2248 field_10559 = reg("red_mushroom", new class_2248(0, 0, false));
    public static final class_2248 field_10343 = reg("cobweb", new class_2248(0, 0, false));
    public static final class_2248 field_10262 = reg("smooth_sandstone_slab", new class_2482());
    public static final class_2248 field_10056 = reg("stone_bricks", new class_2248(1, 0, false));
    public static final class_2248 field_10102 = reg("sand", new class_2248(1, 0, false));
    /**
     * Full height here; Minecraft's cactus collides as a box fifteen sixteenths tall.
     */
    public static final class_2248 field_10029 = reg("cactus", new class_2248(1, 0, false));
    /**
     * Full height here; Minecraft's mud collides fourteen sixteenths tall.
     */
    public static final class_2248 field_37576 = reg("mud", new class_2248(1, 0, false));
    public static final class_2248 field_10562 = reg("wet_sponge", new class_2248(1, 0, false));
    public static final class_2248 field_10415 = reg("terracotta", new class_2248(1, 0, false));
    public static final class_2248 field_10431 = reg("oak_log", new class_2248(1, 0, false));
    public static final class_2248 field_10195 = reg("turtle_egg", new class_2542());

    private class_2246() {}

    private static <T extends class_2248> T reg(String id, T block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960(id), block);
    }
}
