// Stand-in for Minecraft 1.20.1 ModelData (class_5609): holds the root node of a model description.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610(null, class_5603.field_27701);
    public class_5610 method_32111() { return root; }
}
