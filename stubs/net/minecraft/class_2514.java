// Stand-in for Minecraft 1.20.1 AbstractNbtNumber (class_2514): the numeric NBT values.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public final Number value;
    private final byte type;

    protected class_2514(Number value, byte type) { this.value = value; this.type = type; }

    @Override public byte method_10711() { return type; }
    @Override public class_2520 method_10707() { return this; }
    /**
     * The game's SNBT adds a type suffix such as b or f.
     */
    @Override public String method_10714() { return String.valueOf(value); }
}
