// Stand-in for Minecraft 1.20.1 LeadItem (class_1804): right-clicked on a mob, it leashes the mob to the player.
package net.minecraft;

public class class_1804 extends class_1792 {
    public class_1804() { super(new class_1792.class_1793()); }

    @Override public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        if (entity instanceof class_1308 mob && !mob.method_5934()) {
            mob.method_5954(user, true);
            stack.method_7934(1);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
