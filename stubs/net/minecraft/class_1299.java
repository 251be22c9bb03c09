// Stand-in for Minecraft 1.20.1 EntityType (class_1299): makes entities from its factory, with dimensions.
package net.minecraft;

public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static final class_1299<class_4466> field_20346 = reg("bee", class_4466::new, class_1311.field_6294, class_4048.method_18384(0.7f, 0.6f));
    public static final class_1299<class_8113.class_8115> field_42460 = reg("block_display", class_8113.class_8115::new, class_1311.field_17715, class_4048.method_18385(0f, 0f));

    public static final class_1299<class_1542> field_6052 = reg("item", (t, w) -> new class_1542(w, 0, 0, 0, class_1799.field_8037), class_1311.field_17715, class_4048.method_18385(0.25f, 0.25f));
    public static final class_1299<class_1657> field_6097 = reg("player", (t, w) -> null, class_1311.field_17715, class_4048.method_18384(0.6f, 1.8f));

    private final class_4049<T> factory;
    private final class_1311 group;
    private final class_4048 dimensions;
    public final int trackRange;

    public class_1299(class_4049<T> factory, class_1311 group, class_4048 dimensions, int trackRange) {
        this.factory = factory;
        this.group = group;
        this.dimensions = dimensions;
        this.trackRange = trackRange;
    }

    private static <T extends class_1297> class_1299<T> reg(String id, class_4049<T> f, class_1311 g, class_4048 d) {
        // Every vanilla type gets a tracking range of 10 here, whatever range the game gives it.
        return class_2378.method_10230(class_7923.field_41177, new class_2960(id), new class_1299<>(f, g, d, 10));
    }

    /**
     * There is no check here that the type's feature flags are enabled in the world, while the
     * game gives null when they are not.
     */
    public T method_5883(class_1937 world) { return factory.create(this, world); }
    public class_4048 method_18386() { return dimensions; }
    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity." + id.method_12836() + "." + id.method_12832();
    }

    @SuppressWarnings("unchecked")
    @Override public T method_31796(class_1297 e) { return e != null && e.method_5864() == this ? (T) e : null; }
    @Override public Class<? extends class_1297> method_31794() { return class_1297.class; }
    @Override public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
