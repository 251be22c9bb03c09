// Stand-in for Minecraft 1.20.1 BlockState (class_2680).
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 owner, Map<String, Object> entries) { super(owner, entries); }

    @Override protected class_2680 copyWith(Map<String, Object> entries) { return new class_2680(owner, entries); }

    /** Stand-in helper: the top of this state's collision box within its block (0 = no collision). */
    public double collisionHeight() {
        if (owner.collision == 0.5 && entries.containsKey("type")) return entries.get("type") == class_2771.field_12681 ? 0.5 : 1.0;
        return owner.collision;
    }
    @Override public String toString() {
        return class_7923.field_41175.method_10221(owner) + (entries.isEmpty() ? "" : entries.toString());
    }
}
