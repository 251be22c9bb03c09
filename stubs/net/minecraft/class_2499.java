// Stand-in for Minecraft 1.20.1 NbtList (class_2499): a list of NBT values.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public void add(int i, class_2520 e) { items.add(i, e); }
    @Override public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }
    /**
     * A wrong index or a non-number throws here; the game gives 0 unless the element has exactly
     * the asked type.
     */
    public double method_10611(int i) { return ((class_2514) items.get(i)).value.doubleValue(); }
    public float method_10604(int i) { return ((class_2514) items.get(i)).value.floatValue(); }

    @Override public byte method_10711() { return 9; }
    @Override public class_2520 method_10707() {
        class_2499 c = new class_2499();
        for (class_2520 e : items) c.add(e.method_10707());
        return c;
    }
    @Override public String method_10714() {
        List<String> s = new ArrayList<>();
        for (class_2520 e : items) s.add(e.method_10714());
        return s.toString();
    }
}
