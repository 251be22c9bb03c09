// Stand-in for Minecraft 1.20.1 MobEntity (class_1308): initialize, the lead (attach, detach, pulled toward
// its holder as in the game) and interactMob.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private class_1297 holder;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26828() {
        return class_5132.method_26861().method_26867(class_5134.field_23716).method_26867(class_5134.field_23719).method_26867(class_5134.field_23717);
    }

    /**
     * Returns the data untouched, while the game also adds a random follow-range bonus and may
     * make the mob left-handed.
     */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data, class_2487 nbt) {
        return data;
    }

    public boolean method_5934() { return holder != null; }
    public class_1297 method_5933() { return holder; }
    public void method_5954(class_1297 h, boolean sendPacket) { holder = h; }
    public void method_5932(boolean sendPacket, boolean dropItem) {
        if (holder == null) return;
        holder = null;
        if (dropItem && !method_37908().field_9236) {
            class_1542 drop = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), new class_1799(class_1802.field_8719));
            method_37908().method_8649(drop);
        }
    }

    /** The lead in hand leashes the mob; anything else goes to interactMob. */
    @Override public final class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Unlike the game, a click by the holder does not unleash, dead mobs are not skipped, and
        // the main hand is read whatever hand is passed.
        class_1799 stack = player.method_6047();
        if (stack.method_31574(class_1802.field_8719)) {
            class_1269 r = stack.method_7909().method_7847(stack, player, this, hand);
            if (r.method_23665()) return r;
        }
        return method_5992(player, hand);
    }
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override public void method_5773() {
        super.method_5773();
        method_5995();
    }

    /** A leash longer than 10 blocks breaks; beyond 6 the mob is pulled toward the holder. */
    protected void method_5995() {
        if (holder == null || method_37908().field_9236) return;
        if (!holder.method_5805()) { method_5932(true, true); return; }
        float d = method_5739(holder);
        if (d > 10f) { method_5932(true, true); return; }
        if (d > 6f) {
            double k = (d - 6f) / d * 0.4;
            method_18799(method_18798().method_1031((holder.method_23317() - method_23317()) * k,
                    (holder.method_23318() - method_23318()) * k, (holder.method_23321() - method_23321()) * k));
        }
    }

    @Override public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        if (holder != null) nbt.method_10569("LeashHolder", holder.method_5628());
        return nbt;
    }
}
