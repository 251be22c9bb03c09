// Stand-in for Minecraft 1.20.1 DirectionProperty (class_2753).
package net.minecraft;

public class class_2753 extends class_2754<class_2350> {
    private class_2753(String name) { super(name); }

    /**
     * Keeps only the name, unlike the game, whose property given only a name allows all six
     * directions.
     */
    public static class_2753 method_11844(String name) { return new class_2753(name); }
}
