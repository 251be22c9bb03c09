// Stand-in for Minecraft 1.20.1 DamageSources (class_8109).
package net.minecraft;

public class class_8109 {
    public class_1282 method_48802(class_1657 player) { return new class_1282("player", player); }
    /**
     * Fresh source per call; the game returns one cached source.
     */
    public class_1282 method_48826() { return new class_1282("cactus", null); }
    public class_1282 method_48817() { return new class_1282("lava", null); }
}
