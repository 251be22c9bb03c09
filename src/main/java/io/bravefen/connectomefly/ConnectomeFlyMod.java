/*
 * Registers the fly and egg entity types and the fly's spawn egg while the class initialises, and
 * hooks a listener that advances the lab's drums, looms and wind on every server tick. Two circuit
 * assets are loaded on first request and then kept. onInitialize binds the fly's attributes, adds
 * the egg to a creative tab, registers /flylab, and installs two block callbacks. These callbacks
 * record sounds for FlyMind, put a fly into a lab box when its spawn button is used, or start a
 * loom on a nearby female. Static fields initialise in the order written, so anything that uses
 * CONNECTOME_FLY must be declared after it.
 */
package io.bravefen.connectomefly;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyEggEntity;
import io.bravefen.connectomefly.entity.FlyMind;
import io.bravefen.connectomefly.lab.ArenaBuilder;
import io.bravefen.connectomefly.lab.FlyLabCommand;
import io.bravefen.connectomefly.lab.LoomStimulus;
import io.bravefen.connectomefly.lab.OptomotorDrum;
import io.bravefen.connectomefly.lab.WindFx;
import io.bravefen.connectomefly.neural.Circuit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3709;
import net.minecraft.class_4048;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public class ConnectomeFlyMod implements ModInitializer {

    public static final String MOD_ID = "connectomefly";

    /**
     * The registry call returns the type it registered, so this field holds that registered
     * instance. The hitbox is 0.6 wide by 0.45 high, and clients track the entity up to 64 blocks
     * away.
     */
    public static final class_1299<ConnectomeFlyEntity> CONNECTOME_FLY = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960(MOD_ID, "connectome_fly"),
            FabricEntityTypeBuilder.create(class_1311.field_6294, ConnectomeFlyEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 0.45f))
                    .trackRangeBlocks(64)
                    .build()
    );

    /**
     * The egg gets a smaller 0.3 by 0.25 box and a shorter 48-block tracking range than the fly.
     */
    public static final class_1299<FlyEggEntity> FLY_EGG = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960(MOD_ID, "fly_egg"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, FlyEggEntity::new)
                    .dimensions(class_4048.method_18385(0.3f, 0.25f))
                    .trackRangeBlocks(48)
                    .build()
    );

    // drums, looms and wind advance once per server tick
    static {
        // This runs once, when the class first initialises, so the listener is registered a single
        // time and no call in onInitialize is needed. All three lab effects advance at the end of
        // the same tick, in the order drum, loom, wind.
        ServerTickEvents.END_SERVER_TICK.register(
                server -> {
                    OptomotorDrum.tick();
                    LoomStimulus.tick();
                    WindFx.tick(server);
                });
    }

    /**
     * Reads CONNECTOME_FLY, which is already set because it is declared above. The two hex ints
     * are the egg item's two colours.
     */
    public static final class_1792 CONNECTOME_FLY_SPAWN_EGG = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "connectome_fly_spawn_egg"),
            new class_1826(CONNECTOME_FLY, 0xD9A441, 0xB3261E, new class_1792.class_1793())
    );

    // the two circuit assets are loaded lazily, each on its first use
    private static Circuit escapeCircuit;
    private static Circuit steeringCircuit;

    /**
     * Being synchronized means two threads asking for the circuit at the same time cause only one
     * load. If loadResource returns null, the field stays null and the next call tries again.
     */
    public static synchronized Circuit escapeCircuitData() {
        if (escapeCircuit == null) {
            escapeCircuit = Circuit.loadResource("/data/connectomefly/circuit.json");
        }
        return escapeCircuit;
    }

    /**
     * Follows the same lazy, synchronized pattern as escapeCircuitData, but for the steering
     * asset, which has its own cache field.
     */
    public static synchronized Circuit steeringCircuitData() {
        if (steeringCircuit == null) {
            steeringCircuit = Circuit.loadResource("/data/connectomefly/steering_circuit.json");
        }
        return steeringCircuit;
    }

    @Override
    public void onInitialize() {
        // Each living entity type needs an attribute set bound to it before it can be spawned.
        // This binds the set built by createFlyAttributes.
        FabricDefaultAttributeRegistry.register(CONNECTOME_FLY, ConnectomeFlyEntity.createFlyAttributes());

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205)
                .register(entries -> entries.method_45421(CONNECTOME_FLY_SPAWN_EGG));

        // /flylab lab commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                FlyLabCommand.register(dispatcher));

        // The callback fires on both client and server, so all work is behind the client flag
        // check and happens only on the server.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!world.field_9236) {
                // One block-state lookup serves all three checks below, so a single use can match
                // more than one of them.
                class_2680 st = world.method_8320(hit.method_17777());
                // sound-making blocks: the sound is noted at this block for the next 80 ticks
                if (st.method_27852(class_2246.field_10179)
                        || st.method_26204() instanceof class_3709) {
                    // The expiry tick is the current world time plus 80. For example, a use at
                    // time 1000 is remembered until 1080.
                    FlyMind.noteSound(
                            hit.method_17777(),
                            world.method_8510() + 80L);
                }
                // spawn button of a /flylab box: put a fly inside
                if (st.method_27852(class_2246.field_10057)) {
                    // The cast is valid here because this branch runs only on the server side.
                    class_3218 sw = (class_3218) world;
                    // Returns null when the clicked block is not a registered box's spawn button,
                    // and then nothing happens.
                    var box = ArenaBuilder.spawnButtonAt(sw, hit.method_17777());
                    if (box != null) {
                        // populate reports how many earlier flies it removed
                        int gone = FlyLabCommand.populate(sw, box.id(), ArenaBuilder.spawnSpot(box));
                        // The box's label is the first entry of its SENSES array. If two flies
                        // were removed, the text ends with "(2 earlier flies removed; …)". If none
                        // were removed, no suffix is added.
                        player.method_7353(class_2561.method_43470("box " + ArenaBuilder.SENSES.get(box.id())[0]
                                + ": she is inside" + (gone > 0 ? " (" + gone
                                + " earlier " + (gone == 1 ? "fly" : "flies")
                                + " removed; /flylab stacked on keeps them)" : ""))
                                .method_27692(class_124.field_1075), false);
                        player.method_7353(class_2561.method_43470(ArenaBuilder.instructions(box.id()))
                                .method_27692(class_124.field_1080), false);
                    }
                }
                // inside the escape or looming box: start a loom on the first living female nearby
                if (st.method_27852(class_2246.field_10494)) {
                    // Returns null outside any arena. Only the escape and looming arenas react.
                    var arena = ArenaBuilder.arenaAt(
                            (class_3218) world, hit.method_17777());
                    if (arena != null
                            && (arena.id().equals("escape") || arena.id().equals("looming"))) {
                        // The search box is the clicked block grown by 12 on every side, a
                        // 25-block cube. Only living flies for which isMale is false are
                        // candidates.
                        for (var fly : ((class_3218) world).method_18023(
                                CONNECTOME_FLY, new class_238(hit.method_17777())
                                        .method_1014(12.0), e -> e.method_5805() && !e.isMale()))
                        {
                            LoomStimulus.spawn(
                                    (class_3218) world, fly);
                            // The loop stops after the first match, so one click starts at most
                            // one loom. The order of the returned list decides which fly gets it.
                            break;
                        }
                    }
                }
            }
            // The same pass result is returned on every path, so the handler never takes over the
            // block's own use handling.
            return class_1269.field_5811;
        });
        // hitting a note block counts as a sound too
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            // Only note blocks count here, and the sound uses the same 80-tick lifetime as
            // right-clicks, so either kind of click refreshes it.
            if (!world.field_9236
                    && world.method_8320(pos).method_27852(class_2246.field_10179)) {
                FlyMind.noteSound(pos,
                        world.method_8510() + 80L);
            }
            return class_1269.field_5811;
        });
    }
}
