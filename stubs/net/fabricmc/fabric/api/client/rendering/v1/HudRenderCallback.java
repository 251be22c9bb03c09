// Stand-in for Fabric API's HudRenderCallback: the HUD draw event the host fires each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (ctx, td) -> { for (var l : ls) l.onHudRender(ctx, td); });

    void onHudRender(class_332 context, float tickDelta);
}
