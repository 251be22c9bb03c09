// Stand-in for Fabric API's EntityModelLayerRegistry: keeps registered model layers in LAYERS (read by class_5617.class_5618).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_5601;
import net.minecraft.class_5607;

public final class EntityModelLayerRegistry {
    private EntityModelLayerRegistry() {}
    public static final Map<class_5601, TexturedModelDataProvider> LAYERS = new LinkedHashMap<>();

    public static void registerModelLayer(class_5601 layer, TexturedModelDataProvider provider) { LAYERS.put(layer, provider); }

    @FunctionalInterface
    public interface TexturedModelDataProvider { class_5607 createModelData(); }
}
