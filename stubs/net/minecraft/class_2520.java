// Stand-in for Minecraft 1.20.1 NbtElement (class_2520): a value in an NBT tree.
package net.minecraft;

public interface class_2520 {
    byte method_10711();
    class_2520 method_10707();
    String method_10714();
}
