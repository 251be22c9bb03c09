// Stand-in for Minecraft 1.20.1 PlayerInventory (class_1661): 36 slots and the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public final class_1799[] main = new class_1799[36];
    public int field_7545;

    public class_1661() { java.util.Arrays.fill(main, class_1799.field_8037); }

    public class_1799 method_7391() { return main[field_7545]; }

    /**
     * Only fills an empty slot; Minecraft also merges matching stacks.
     */
    public boolean method_7394(class_1799 stack) {
        for (int i = 0; i < main.length; i++) {
            if (main[i].method_7960()) {
                main[i] = stack;
                return true;
            }
        }
        return false;
    }
}
