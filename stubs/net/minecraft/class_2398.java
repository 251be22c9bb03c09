// Stand-in for Minecraft 1.20.1 ParticleTypes (class_2398).
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11204 = new class_2400("minecraft:cloud");
    public static final class_2400 field_11246 = new class_2400("minecraft:item_slime");

    private class_2398() {}
}
