// Stand-in for Fabric API's FabricClientCommandSource: where client commands send feedback (standin.Recorder has one).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);
}
