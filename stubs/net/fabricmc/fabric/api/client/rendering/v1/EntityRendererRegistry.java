// Stand-in for Fabric API's EntityRendererRegistry: keeps renderer factories per entity type in RENDERERS.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {}
    public static final Map<class_1299<?>, class_5617<?>> RENDERERS = new LinkedHashMap<>();

    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> factory) { RENDERERS.put(type, factory); }

    /** Host helper: builds the renderer registered for a type (throws if none). */
    @SuppressWarnings("unchecked")
    public static <E extends class_1297> class_897<E> create(class_1299<E> type, class_5617.class_5618 ctx) {
        class_5617<?> f = RENDERERS.get(type);
        if (f == null) throw new IllegalArgumentException("No renderer registered for " + type);
        return (class_897<E>) f.create(ctx);
    }
}
