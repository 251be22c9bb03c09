// Stand-in for Minecraft 1.20.1 Items (class_1802): the items the mod and the host name, registered by id.
// Ids of constants that Yarn leaves unnamed are guesses (see shared/mc-names.md).
package net.minecraft;

public final class class_1802 {
    /**
     * Air and the block, potion, book and bottle items here are plain items, not Minecraft's
     * specialised item classes.
     */
    public static final class_1792 field_8162 = reg("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8360 = reg("written_book", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8075 = reg("music_disc_cat", new class_1813(class_3417.disc("cat")));
    public static final class_1792 field_8425 = reg("music_disc_blocks", new class_1813(class_3417.disc("blocks")));
    public static final class_1792 field_8623 = reg("music_disc_chirp", new class_1813(class_3417.disc("chirp")));
    public static final class_1792 field_8880 = reg("poppy", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8491 = reg("dandelion", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_16998 = reg("sweet_berries", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17534 = reg("cake", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8497 = reg("melon_slice", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20417 = reg("honey_bottle", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8574 = reg("potion", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8719 = reg("lead", new class_1804());

    private class_1802() {}

    private static class_1792 reg(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), item);
    }
}
