// Stand-in for Minecraft 1.20.1 NbtCompound (class_2487): named NBT values; missing keys read as 0, false or "".
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String k, class_2520 v) { return entries.put(k, v); }
    public boolean method_10545(String k) { return entries.containsKey(k); }

    public void method_10569(String k, int v) { entries.put(k, class_2497.method_23247(v)); }
    public void method_10567(String k, byte v) { entries.put(k, class_2481.method_23233(v)); }
    public void method_10556(String k, boolean v) { method_10567(k, (byte) (v ? 1 : 0)); }
    public void method_10548(String k, float v) { entries.put(k, class_2494.method_23244(v)); }
    public void method_10582(String k, String v) { entries.put(k, class_2519.method_23256(v)); }

    private Number num(String k) { return entries.get(k) instanceof class_2514 n ? n.value : 0; }
    public int method_10550(String k) { return num(k).intValue(); }
    public byte method_10571(String k) { return num(k).byteValue(); }
    public boolean method_10577(String k) { return method_10571(k) != 0; }
    public float method_10583(String k) { return num(k).floatValue(); }
    public String method_10558(String k) { return entries.get(k) instanceof class_2519 s ? s.method_10714() : ""; }
    public class_2487 method_10562(String k) { return entries.get(k) instanceof class_2487 c ? c : new class_2487(); }
    /**
     * The type argument is ignored; the game gives an empty list when the stored list holds
     * another element type.
     */
    public class_2499 method_10554(String k, int type) { return entries.get(k) instanceof class_2499 l ? l : new class_2499(); }

    @Override public byte method_10711() { return 10; }
    public class_2487 method_10553() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v.method_10707()));
        return c;
    }
    @Override public class_2520 method_10707() { return method_10553(); }
    /**
     * Values are joined raw, without the quotes or number suffixes of the game's SNBT text.
     */
    @Override public String method_10714() {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v.method_10714()));
        return sb.append('}').toString();
    }
}
