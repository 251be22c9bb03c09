// Stand-in for Minecraft 1.20.1 ItemGroups (class_7706): the keys of the creative tabs.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40205 = new class_5321<>(new class_2960("spawn_eggs"));

    private class_7706() {}
}
