// Stand-in for Minecraft 1.20.1 PlayerEntity (class_1657): a name, an inventory, chat kept for the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    public final List<String> chat = new ArrayList<>();

    protected class_1657(class_1937 world, String name) {
        super(cast(class_1299.field_6097), world);
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private static class_1299<? extends class_1309> cast(class_1299<?> t) { return (class_1299<? extends class_1309>) t; }


    public class_1661 method_31548() { return inventory; }
    @Override public class_1799 method_6047() { return inventory.method_7391(); }
    public boolean method_7270(class_1799 stack) { return inventory.method_7394(stack); }
    /**
     * Ignores throwRandomly and drops the stack at the player's feet with no velocity, where
     * Minecraft throws it from near eye height.
     */
    public class_1542 method_7328(class_1799 stack, boolean throwRandomly) {
        class_1542 drop = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack);
        method_37908().method_8649(drop);
        return drop;
    }
    public void method_7353(class_2561 message, boolean overlay) { chat.add(message.getString()); }
    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }
    @Override public float method_5751() { return 1.62f; }
}
