/*
 * Sets up the client side: the fly's model layer, renderers for the fly and its egg, the
 * live-readout HUD, and three client commands. It also shows an intro screen once. The JOIN
 * handler arms a pending flag with a 50-tick delay when the marker file is absent. The tick
 * handler counts the delay down, then opens the screen at the first tick with no screen already
 * open, writing the marker file so later joins skip it.
 */
package io.bravefen.connectomefly.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.bravefen.connectomefly.ConnectomeFlyMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5601;

public class ConnectomeFlyClient implements ClientModInitializer {

    public static final class_5601 MODEL_LAYER = new class_5601(
            new class_2960(ConnectomeFlyMod.MOD_ID, "connectome_fly"), "main");

    @Override
    public void onInitializeClient() {
        // The layer gets its model data from ConnectomeFlyModel's builder and is registered before
        // the renderers.
        EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, ConnectomeFlyModel::getTexturedModelData);
        EntityRendererRegistry.register(ConnectomeFlyMod.CONNECTOME_FLY, ConnectomeFlyRenderer::new);
        EntityRendererRegistry.register(ConnectomeFlyMod.FLY_EGG, FlyEggRenderer::new);
        FlyHud.register();
        // Runs after register, so the HUD starts with whatever size was saved before.
        FlyHud.loadSize();
        // /flyhud toggles the live readout overlay
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, reg) -> {
                    // The bare command toggles the readout. Each size subcommand sets the size and
                    // forces the readout on, even if it was off. Every branch returns 1 to report
                    // success.
                    dispatcher.register(LiteralArgumentBuilder
                            .<FabricClientCommandSource>literal("flyhud")
                            .executes(ctx -> {
                                FlyHud.enabled = !FlyHud.enabled;
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "live readout " + (FlyHud.enabled ? "on" : "off")));
                                return 1;
                            })
                            .then(ClientCommandManager.literal("small")
                                    .executes(ctx -> {
                                        FlyHud.setSize("small");
                                        FlyHud.enabled = true;
                                        ctx.getSource().sendFeedback(class_2561
                                                .method_43470("live readout: small"));
                                        return 1;
                                    }))
                            .then(ClientCommandManager.literal("medium")
                                    .executes(ctx -> {
                                        FlyHud.setSize("medium");
                                        FlyHud.enabled = true;
                                        ctx.getSource().sendFeedback(class_2561
                                                .method_43470("live readout: medium"));
                                        return 1;
                                    }))
                            .then(ClientCommandManager.literal("big")
                                    .executes(ctx -> {
                                        FlyHud.setSize("big");
                                        FlyHud.enabled = true;
                                        ctx.getSource().sendFeedback(class_2561
                                                .method_43470("live readout: big"));
                                        return 1;
                                    })));
                    // /flycredits opens the credits screen
                    dispatcher.register(LiteralArgumentBuilder
                            .<FabricClientCommandSource>literal(
                                    "flycredits")
                            .executes(ctx -> {
                                class_310 client =
                                        class_310.method_1551();
                                // The screen change is queued as a task on the client's executor
                                // instead of being set inside the command callback itself.
                                client.method_18858(() -> client.method_1507(new CreditsScreen()));
                                return 1;
                            }));
                    // /flyintro opens the intro screen
                    dispatcher.register(LiteralArgumentBuilder
                            .<FabricClientCommandSource>literal(
                                    "flyintro")
                            .executes(ctx -> {
                                class_310 client =
                                        class_310.method_1551();
                                // Uses the same deferred opening as /flycredits.
                                client.method_18858(() -> client.method_1507(new IntroScreen()));
                                return 1;
                            }));
                });
        // first world-join without the marker file shows the intro screen once
        ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> {
                    // This runs on every join, so until the marker exists each join arms the intro
                    // again.
                    if (!Files.exists(introMarker())) {
                        introPending = true;
                        // At 20 ticks per second, 50 ticks wait about 2.5 seconds after joining.
                        introDelay = 50;
                    }
                });
        ClientTickEvents.END_CLIENT_TICK
                .register(client -> {
                    // Does nothing until armed and the client has a player. The countdown only
                    // starts after both hold.
                    if (!introPending || client.field_1724 == null) return;
                    if (introDelay > 0) { introDelay--; return; }
                    // If another screen is open, the intro waits and checks again each tick.
                    if (client.field_1755 == null) {
                        // The flag is cleared before the write. A failed write therefore does not
                        // repeat the intro in this session, but it does on the next join.
                        introPending = false;
                        try {
                            Files.writeString(introMarker(), "shown");
                        } catch (Exception ignored) {}
                        client.method_1507(new IntroScreen());
                    }
                });
    }

    // one-time intro trigger: first world-join without the marker file
    private static boolean introPending;
    /**
     * Ticks left before the intro may open. It is reset to 50 on each arming join.
     */
    private static int introDelay;

    /**
     * The marker sits in Fabric's config directory, so deleting it brings the intro back.
     */
    private static Path introMarker() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("connectomefly_intro_shown");
    }
}
