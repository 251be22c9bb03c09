// Stand-in for Minecraft 1.20.1 EntityRendererFactory (class_5617): builds a renderer from a context.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 ctx);

    /** The context: the dispatcher, the text renderer, and model parts from the registered layers. */
    final class class_5618 {
        final class_898 dispatcher;
        final class_327 textRenderer;

        public class_5618(class_898 dispatcher, class_327 textRenderer) { this.dispatcher = dispatcher; this.textRenderer = textRenderer; }

        /** Layers registered through EntityModelLayerRegistry, else the built-in bee layer; anything else throws. */
        public class_630 method_32167(class_5601 layer) {
            EntityModelLayerRegistry.TexturedModelDataProvider p = EntityModelLayerRegistry.LAYERS.get(layer);
            class_5607 data = p != null ? p.createModelData()
                    : layer.equals(class_5602.field_27682) ? class_4495.method_31981() : null;
            if (data == null) throw new IllegalArgumentException("No model for layer " + layer);
            return data.method_32109();
        }
    }
}
