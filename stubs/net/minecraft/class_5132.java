// Stand-in for Minecraft 1.20.1 DefaultAttributeContainer (class_5132) and its Builder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_1320, Double> values;

    public class_5132(Map<class_1320, Double> values) { this.values = values; }

    public double method_26864(class_1320 a) {
        Double v = values.get(a);
        if (v == null) throw new IllegalArgumentException("no attribute " + a.name);
        return v;
    }
    public boolean method_27310(class_1320 a) { return values.containsKey(a); }
    public static class_5133 method_26861() { return new class_5133(); }

    public static class class_5133 {
        private final Map<class_1320, Double> values = new HashMap<>();

        public class_5133 method_26867(class_1320 a) { values.put(a, a.fallback); return this; }
        public class_5133 method_26868(class_1320 a, double v) { values.put(a, v); return this; }
        public class_5132 method_26866() { return new class_5132(new HashMap<>(values)); }
    }
}
