/*
 * Builds the /flylab command tree with Brigadier and routes each literal to a private static
 * handler. Most handlers take the source's position, find flies in a cube around it, change them
 * or spawn new ones, and reply with one colored line. Two static volatile fields, stacked and
 * scanRadius, decide whether spawn and populate call clearFlies before placing a fly. The brains
 * and body handlers write static fields on ConnectomeFlyEntity that later spawns and brain
 * scheduling read. register must run on the dispatcher before any subcommand exists.
 */
package io.bravefen.connectomefly.lab;

import io.bravefen.connectomefly.ConnectomeFlyMod;
import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.neural.WholeBrain;

/** The /flylab commands: spawn the fly, place her in experiments, and be told, honestly,
 *  whether she is good or bad. */
public final class FlyLabCommand {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private FlyLabCommand() {}

    /** Tab-complete the sense names. */
    private static final com.mojang.brigadier.suggestion.SuggestionProvider<net.minecraft.class_2168> ARENAS =
            (ctx, b) -> {
                // A fresh list lets the two special words that arena() checks before its sense
                // lookup be added without touching whatever ArenaBuilder.ids() returned.
                java.util.List<String> ids = new java.util.ArrayList<>(ArenaBuilder.ids());
                ids.add("all");
                ids.add("list");
                return net.minecraft.class_2172.method_9265(ids, b);
            };

    /**
     * Adds one literal root, flylab, whose bare form prints help. Every subcommand is a child
     * built with then, and each executes lambda passes the command source plus fixed or parsed
     * values to one handler. Each handler's int return becomes the command result.
     */
    public static void register(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> d) {
        // Defaults in the tree: spawn and spawn female both pass false, so female is the default
        // sex. Bare stacked passes the current stacked value and radius 0, which only reprints the
        // mode. Only the off branch accepts blocks, limited to 8..512. Bare brains passes 0, which
        // leaves maxBrains as it is. Bare loom passes NaN for no angle. The drum literals map to
        // -40, 40, 90 and 0 degrees per second.
        d.register(
                net.minecraft.class_2170.method_9247("flylab")
                .executes(c -> help(c.getSource()))
                .then(net.minecraft.class_2170.method_9247("spawn")
                        .executes(c -> spawn(c.getSource(), false))
                        .then(net.minecraft.class_2170.method_9247("female")
                                .executes(c -> spawn(c.getSource(), false)))
                        .then(net.minecraft.class_2170.method_9247("male")
                                .executes(c -> spawn(c.getSource(), true))))
                .then(net.minecraft.class_2170.method_9247("body")
                        .then(net.minecraft.class_2170.method_9247("model")
                                .executes(c -> body(c.getSource(), (byte) 0)))
                        .then(net.minecraft.class_2170.method_9247("bee")
                                .executes(c -> body(c.getSource(), (byte) 1))))
                .then(net.minecraft.class_2170.method_9247("book")
                        .executes(c -> book(c.getSource())))
                .then(net.minecraft.class_2170.method_9247("hungry")
                        .executes(c -> need(c.getSource(), true)))
                .then(net.minecraft.class_2170.method_9247("thirsty")
                        .executes(c -> need(c.getSource(), false)))
                // Experiment mode. OFF (default): spawning or placing a fly removes the others
                // within scanRadius, then makes a new one, so only one experiment runs.
                // ON: everything stacks, so lines of flies can run at once (brains run for
                // up to maxBrains females). Without on/off it just reports the current mode.
                .then(net.minecraft.class_2170.method_9247("stacked")
                        .executes(c -> stacked(c.getSource(), stacked, 0))
                        .then(net.minecraft.class_2170.method_9247("on").executes(c -> stacked(c.getSource(), true, 0)))
                        .then(net.minecraft.class_2170.method_9247("off").executes(c -> stacked(c.getSource(), false, 0))
                                .then(net.minecraft.class_2170.method_9244("blocks",
                                                com.mojang.brigadier.arguments.IntegerArgumentType.integer(8, 512))
                                        .executes(c -> stacked(c.getSource(), false,
                                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "blocks"))))))
                // How many whole brains can run at once.
                .then(net.minecraft.class_2170.method_9247("brains")
                        .executes(c -> brains(c.getSource(), 0))
                        .then(net.minecraft.class_2170.method_9244("n",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 64))
                                .executes(c -> brains(c.getSource(),
                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "n")))))
                .then(net.minecraft.class_2170.method_9247("state")
                        .executes(c -> status(c.getSource())))
                .then(net.minecraft.class_2170.method_9247("fly")
                        .executes(c -> fly(c.getSource())))
                .then(net.minecraft.class_2170.method_9247("lay")
                        .executes(c -> lay(c.getSource())))
                .then(net.minecraft.class_2170.method_9247("mate")
                        .executes(c -> mate(c.getSource())))
                // Send a looming shape at the nearest fly.
                .then(net.minecraft.class_2170.method_9247("loom")
                        .executes(c -> loom(c.getSource(), Double.NaN))
                        .then(net.minecraft.class_2170.method_9244("degrees",
                                        com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg(-180, 360))
                                .executes(c -> loom(c.getSource(),
                                        com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(c, "degrees")))))
                // Spin the optomotor drum.
                .then(net.minecraft.class_2170.method_9247("drum")
                        .then(net.minecraft.class_2170.method_9247("left")
                                .executes(c -> drum(c.getSource(), -40)))
                        .then(net.minecraft.class_2170.method_9247("right")
                                .executes(c -> drum(c.getSource(), 40)))
                        .then(net.minecraft.class_2170.method_9247("fast")
                                .executes(c -> drum(c.getSource(), 90)))
                        .then(net.minecraft.class_2170.method_9247("stop")
                                .executes(c -> drum(c.getSource(), 0))))
                // /flylab arena <sense|all|list>: build that sense's glass box ahead of the player.
                .then(net.minecraft.class_2170.method_9247("arena")
                        .then(net.minecraft.class_2170.method_9244("sense",
                                        com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests(ARENAS)
                                .executes(c -> arena(c.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(c, "sense"))))));
        // The system property connectomefly.dev adds the `debug` subcommand: a live-state
        // dump of the nearby flies.
        if (Boolean.getBoolean("connectomefly.dev")) {
            // Brigadier merges a second flylab literal into the node registered above, so debug
            // joins the same tree. The property is read only here, so setting it later has no
            // effect until register runs again.
            d.register(net.minecraft.class_2170.method_9247("flylab")
                    // Permission level 4, and not run by a player.
                    .then(net.minecraft.class_2170.method_9247("debug").requires(src ->
                            src.method_9259(4) && !src.method_43737())
                            .executes(c -> debug(c.getSource()))));
        }
    }

    /** When true, new spawns do NOT remove the existing flies: experiments stack on the floor
     *  for comparison. Toggle with /flylab stacked. */
    public static volatile boolean stacked = false;
    /** Radius (blocks) within which earlier flies are cleared. */
    public static volatile int scanRadius = 160;

    /** Remove the living flies within scanRadius of `at` and return how many were removed.
     *  With a sex given, only adults of that sex go. */
    private static int clearFlies(net.minecraft.class_3218 level, net.minecraft.class_243 at, Boolean male) {
        // Counts the flies that pass both filters and get the two calls below. The count is what
        // spawn and populate report as removed.
        int removed = 0;
        // The radius is squared once and compared against the distance value for each fly. With
        // the default 160, r2 is 25600.
        double r2 = (double) scanRadius * scanRadius;
        // The query covers every living fly in the level, and the distance check then narrows it.
        // The work therefore grows with all flies in the level, not only the nearby ones.
        for (ConnectomeFlyEntity f : level.method_18198(ConnectomeFlyMod.CONNECTOME_FLY,
                e -> e.method_5805())) {
            if (f.method_5707(at) > r2) continue;
            // With male null, every fly in range goes, including hatchlings. With a sex given,
            // flies of the other sex and babies are skipped. For example, spawning a male clears
            // only adult males, so females and hatchlings stay.
            if (male != null && (f.isMale() != male || f.isBabyFly())) continue;
            // These two calls on the fly come before the counter is incremented.
            f.method_5932(true, false);
            f.method_31472();
            removed++;
        }
        return removed;
    }

    /** Spawn a fly of the given sex. */
    private static ConnectomeFlyEntity place(net.minecraft.class_3218 level, double x, double y, double z, boolean male) {
        // Returns null when the entity type cannot create a fly. Every caller checks for that
        // before using the result.
        ConnectomeFlyEntity fly = ConnectomeFlyMod.CONNECTOME_FLY.method_5883(level);
        if (fly == null) return null;
        fly.setMale(male);
        // New flies copy the body last chosen with /flylab body.
        fly.setBodyMode(ConnectomeFlyEntity.defaultBody);
        // Position and rotation are set before the setup call below, because that call reads her
        // block position. She joins the level only after setup.
        fly.method_5808(x, y, z, 0.0f, 0.0f);
        fly.method_5943(level, level.method_8404(fly.method_24515()),
                net.minecraft.class_3730.field_16462, null, null);
        level.method_8649(fly);
        return fly;
    }

    /** Put an arena's fly (and any partners) at `spawn` and set her hunger or thirst for the
     *  experiment. Unless stacked, the flies within scanRadius are cleared first.
     *  Returns how many were removed (0 stacked). */
    public static int populate(net.minecraft.class_3218 level, String id, net.minecraft.class_2338 spawn) {
        // The clear runs before placement, so the new fly is never among the removed ones. It
        // passes no sex, so every fly in range goes, whatever its sex or age.
        int gone = stacked ? 0 : clearFlies(level, net.minecraft.class_243.method_24955(spawn), null);
        // Adding 0.5 to x and z puts her at the centre of the spawn block. y stays on the block's
        // floor.
        double x = spawn.method_10263() + 0.5, y = spawn.method_10264(), z = spawn.method_10260() + 0.5;
        ConnectomeFlyEntity fly = place(level, x, y, z, false);
        // If the main fly cannot be created, no partners are placed and only the removal count is
        // returned.
        if (fly == null) return gone;
        // Sets her drive for the experiment: lure gets hunger 9, damp gets thirst 17, and the
        // other listed ids get hunger 6. Ids not listed, such as courtship, keep whatever the new
        // fly starts with. The social and aggression branches below set hunger after this switch.
        switch (id) {
            case "lure" -> fly.setHunger(9.0f);
            case "memory", "taste", "hunger" -> fly.setHunger(6.0f);
            case "bitter" -> fly.setHunger(6.0f);
            case "pain" -> fly.setHunger(6.0f);
            case "mould" -> fly.setHunger(6.0f);
            case "co2" -> fly.setHunger(6.0f);
            case "smell" -> fly.setHunger(6.0f);
            case "damp" -> fly.setThirst(17.0f);
            default -> {}
        }
        // The male goes 4 blocks along +x and +z. His return value is not checked, so a failed
        // male spawn goes unreported.
        if (id.equals("courtship")) place(level, x + 4, y, z + 4, true);
        else if (id.equals("social")) {
            // social is not in the switch, so this is the only hunger the main fly gets.
            fly.setHunger(10.0f);
            // Two more hungry flies nearby.
            for (int k = 0; k < 2; k++) {
                // k=0 places a fly at (x+6, z+2) and k=1 at (x+3, z+6). Both partners stand within
                // about 7 blocks of her.
                ConnectomeFlyEntity f = place(level, x + (k == 0 ? 6 : 3), y, z + (k == 0 ? 2 : 6), false);
                if (f != null) f.setHunger(10.0f);
            }
        }
        else if (id.equals("aggression")) {
            fly.setHunger(7.0f);
            // The rival stands 2 blocks along +x, with the same hunger 7 as her.
            ConnectomeFlyEntity rival = place(level, x + 2, y, z, false);
            if (rival != null) rival.setHunger(7.0f);
        }
        // Reflects only the clear made before placement. Partners spawned here are not counted.
        return gone;
    }

    /** Make every living female within 24 blocks hungry or thirsty. */
    private static int need(net.minecraft.class_2168 src, boolean hunger) {
        // Searches a cube reaching 24 blocks each way from the source's block, not a sphere. Only
        // living non-males match. Hunger sets 5, and thirst sets 17, the same value the damp arena
        // uses.
        int n = 0;
        for (ConnectomeFlyEntity f : src.method_9225().method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(net.minecraft.class_2338.method_49638(src.method_9222()))
                        .method_1014(24.0), e -> e.method_5805() && !e.isMale())) {
            if (hunger) f.setHunger(5.0f); else f.setThirst(17.0f);
            n++;
        }
        // Copied into a final local so the reply lambda can capture it.
        final int count = n;
        src.method_9226(() -> net.minecraft.class_2561.method_43470(count == 0
                        ? "no female within 24 blocks"
                        : hunger
                                ? "She is hungry now. Hunger turns up her food smell and taste, and her insulin cells (IPCs) go quiet"
                                : "She is thirsty now. Her humidity sensors turn attractive, so she walks to water or damp ground and drinks")
                .method_27692(net.minecraft.class_124.field_1075), false);
        // Returns 1 even when no female was found. The reply text is the only sign that nothing
        // changed.
        return 1;
    }

    /** /flylab stacked [on|off] [blocks]: the experiment mode + clear radius. */
    private static int stacked(net.minecraft.class_2168 src, boolean on, int radius) {
        // Takes effect on the next spawn or populate. The field is volatile, so other threads
        // reading it see the new value.
        stacked = on;
        // 0 means keep the current radius. The blocks argument allows only 8..512, so a typed
        // radius never collides with that value.
        if (radius > 0) scanRadius = radius;
        // The off message prints scanRadius after the update above, so /flylab stacked off 64
        // reports 64.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(on
                ? "stacked ON. Nothing is removed, so every spawn and every box button adds flies. Brains run for the first "
                        + ConnectomeFlyEntity.maxBrains + " females (/flylab brains <n>); the rest rest until one frees up."
                : "stacked OFF. One experiment at a time. A spawn or a box button first removes the flies within "
                        + scanRadius + " blocks, then spawns fresh ones (no teleporting).")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** /flylab brains [n]: show, or set, how many whole brains may run at once. */
    private static int brains(net.minecraft.class_2168 src, int n) {
        // The n argument is limited to 1..64, so 0 here always means show only.
        if (n > 0) ConnectomeFlyEntity.maxBrains = n;
        // Reports WholeBrain.running() next to the cap and the JVM's processor count, so the user
        // can compare the cap with the cores available.
        src.method_9226(() -> net.minecraft.class_2561.method_43470("whole brains: "
                        + WholeBrain.running() + " running, up to " + ConnectomeFlyEntity.maxBrains
                        + " at once (this machine has " + Runtime.getRuntime().availableProcessors()
                        + " cores and each brain keeps about one busy; leave a few for the game)")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /**
     * Bare /flylab shows this one line. debug is left out of it because that subcommand exists
     * only when the dev property is set.
     */
    private static int help(net.minecraft.class_2168 src) {
        src.method_9226(() -> net.minecraft.class_2561.method_43470(
                        "/flylab spawn [female|male] | body <model|bee> | arena <sense|all|list> | stacked <on|off [blocks]> | brains [n] | hungry | thirsty | fly | lay | mate | loom [degrees] | drum <left|right|fast|stop> | state | book. and /flycredits for what is real vs calibrated")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /**
     * Unlike place(), this works from the source's exact position rather than a block. It clears
     * only adults of the chosen sex, unless stacked mode is on.
     */
    private static int spawn(net.minecraft.class_2168 src, boolean male) {
        net.minecraft.class_3218 level = src.method_9225();
        net.minecraft.class_3222 player = src.method_44023();
        net.minecraft.class_243 at = src.method_9222();
        // One experiment at a time is the default: a spawn removes the other flies of that sex
        // within scanRadius, then it brings its own. Stacked mode skips the clear.
        int gone = stacked ? 0 : clearFlies(level, at, male);
        // Creation can fail after the clear has run. In that case 0 is returned, and flies removed
        // a moment earlier stay removed.
        ConnectomeFlyEntity fly = ConnectomeFlyMod.CONNECTOME_FLY.method_5883(level);
        if (fly == null) return 0;
        fly.setMale(male);
        fly.setBodyMode(ConnectomeFlyEntity.defaultBody);
        // From a player, she goes 2 blocks along +x and +z and faces the player's yaw. From a
        // non-player source, she goes at the exact spot with yaw 0.
        fly.method_5808(at.field_1352 + (player != null ? 2 : 0), at.field_1351,
                at.field_1350 + (player != null ? 2 : 0),
                player != null ? player.method_36454() : 0.0f, 0.0f);
        // Setup runs after positioning for the same reason as in place().
        fly.method_5943(level, level.method_8404(fly.method_24515()),
                net.minecraft.class_3730.field_16462, null, null);
        level.method_8649(fly);
        // Only the female reply reports removed flies. A male spawn that cleared other males says
        // nothing about it.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(male
                        ? "a MALE fly spawned: he courts the nearest female with his wing song."
                        : "fly spawned: her whole brain (158,262 neurons) is waking, the escape circuit is ticking. "
                          + "Sprint at her, or build a box: /flylab arena <sense>"
                          + (gone > 0 ? "  (" + gone + " earlier " + (gone == 1 ? "one" : "ones")
                          + " removed: /flylab stacked on keeps them)" : ""))
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** Set the body model (the anatomical fly, or the plain bee) for all flies and new spawns. */
    private static int body(net.minecraft.class_2168 src, byte mode) {
        // Set first, so flies spawned after this command also get the chosen body.
        ConnectomeFlyEntity.defaultBody = mode;
        int n = 0;
        // Walks every level the server returns. The predicate accepts every fly, dead or baby, so
        // count covers all flies everywhere, not just nearby ones.
        for (net.minecraft.class_3218 level : src.method_9211().method_3738()) {
            for (ConnectomeFlyEntity f : level.method_18198(ConnectomeFlyMod.CONNECTOME_FLY, e -> true)) {
                f.setBodyMode(mode);
                n++;
            }
        }
        final int count = n;
        // mode 1 is the bee and anything else reads as the fly model, matching the 0 and 1 the
        // tree passes in.
        src.method_9226(() -> net.minecraft.class_2561.method_43470((mode == 1
                        ? "body: plain bee" : "body: the real fly model") + " ("
                        + count + (count == 1 ? " fly" : " flies") + " updated; new ones follow)")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** /flylab arena <sense>: build that sense's glass box ahead of the player and put her fly inside. */
    private static int arena(net.minecraft.class_2168 src, String id) {
        // list is checked first, so it never reaches the sense lookup. The reply appends all,
        // because arena accepts that word too.
        if (id.equals("list")) {
            src.method_9226(() -> net.minecraft.class_2561.method_43470(
                            "senses: " + String.join(", ", ArenaBuilder.ids()) + ", all")
                    .method_27692(net.minecraft.class_124.field_1075), false);
            return 1;
        }
        var level = src.method_9225();
        net.minecraft.class_2338 here = net.minecraft.class_2338.method_49638(src.method_9222());
        // all builds from a base 10 blocks along +z and does not call populate. The boxes stay
        // empty and no flies are cleared until a box's button is pressed.
        if (id.equals("all")) {
            ArenaBuilder.buildAll(level, here.method_10069(0, 0, 10));
            src.method_9226(() -> net.minecraft.class_2561.method_43470("all "
                            + ArenaBuilder.SENSES.size()
                            + " sense boxes built north of you, six per row, all empty."
                            + " Press the wooden button on the LIME post by a box's door:"
                            + " its fly appears inside (and, with /flylab stacked off, the fly of the last box is removed).")
                    .method_27692(net.minecraft.class_124.field_1075), false);
            return 1;
        }
        // Returning 0 after the error tells Brigadier the command did nothing.
        if (!ArenaBuilder.SENSES.containsKey(id)) {
            src.method_9213(net.minecraft.class_2561.method_43470(
                    "unknown sense '" + id + "': /flylab arena list"));
            return 0;
        }
        // The box goes 9 blocks out along +z; build returns the fly's spawn spot.
        net.minecraft.class_2338 spawn = ArenaBuilder.build(level, here.method_10069(0, 0, 9), id);
        // populate runs after the build, so the returned spot is inside the finished box. Its
        // count feeds the earlier-flies part of the reply.
        int gone = populate(level, id, spawn);
        // Each SENSES value is an array whose first element is the box title.
        String title = ArenaBuilder.SENSES.get(id)[0];
        String how = ArenaBuilder.instructions(id);
        // The home box gets its own closing sentence. Every other id is told that only its own
        // senses are live.
        src.method_9226(() -> net.minecraft.class_2561.method_43470("box " + title
                        + " built ahead of you: she is inside"
                        + (gone > 0 ? " (" + gone + " earlier " + (gone == 1 ? "fly" : "flies")
                        + " removed; /flylab stacked on keeps them)." : ".")
                        + (id.equals("home") ? " Every sense is live in this one."
                        : " Inside it only this experiment's senses are live."))
                .method_27692(net.minecraft.class_124.field_1075), false);
        // The how-to follows as its own grey line.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(how)
                .method_27692(net.minecraft.class_124.field_1080), false);
        // Returns 1 for every known sense.
        return 1;
    }

    /** Take off: make every female within 48 blocks take off now. */
    private static int fly(net.minecraft.class_2168 src) {
        // The filter checks only sex within a 48-block cube. Every matching fly gets takeOffNow
        // and is counted.
        var level = src.method_9225();
        net.minecraft.class_2338 here = net.minecraft.class_2338.method_49638(src.method_9222());
        int n = 0;
        for (ConnectomeFlyEntity f : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(here).method_1014(48.0), e -> !e.isMale())) {
            f.takeOffNow();
            n++;
        }
        final int count = n;
        src.method_9226(() -> net.minecraft.class_2561.method_43470(count == 0
                        ? "no fly within 48 blocks"
                        : "take-off: crouch, wings up, push. Then she hovers and roams from her brain")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** /flylab mate: reset courtship for the adult flies within 48 blocks. A missing sex is
     *  spawned. */
    private static int mate(net.minecraft.class_2168 src) {
        // Resets courtship for every non-baby fly in the 48-block cube and records which sexes
        // were seen.
        var level = src.method_9225();
        net.minecraft.class_2338 p = net.minecraft.class_2338.method_49638(src.method_9222());
        boolean female = false, male = false;
        for (ConnectomeFlyEntity f : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(p).method_1014(48), e -> !e.isBabyFly())) {
            f.resetCourtship();
            if (f.isMale()) male = true; else female = true;
        }
        // A missing sex is made through spawn(), which sends its own reply. With stacked off it
        // also clears adults of that sex within scanRadius. Flies of that sex between 48 and 160
        // blocks away can therefore be removed.
        if (!female) spawn(src, false);
        if (!male) spawn(src, true);
        src.method_9226(() -> net.minecraft.class_2561.method_43470("courtship reset: he sings, after 10 s she accepts, 10 s of mating, then the egg (hatches in 30 s)")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** /flylab loom [degrees]: send a looming shape at the nearest living fly, optionally at
     *  the given angle off her heading. */
    private static int loom(net.minecraft.class_2168 src, double relDeg) {
        var level = src.method_9225();
        net.minecraft.class_2338 p = net.minecraft.class_2338.method_49638(src.method_9222());
        // Starts with no fly and a large best value, so the first fly in range always wins. The
        // loop keeps whichever fly has the smallest distance from the centre of the source's
        // block.
        ConnectomeFlyEntity f = null;
        double best = 1e9;
        for (ConnectomeFlyEntity c : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(p).method_1014(48), e -> e.method_5805())) {
            double d = c.method_5649(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
            if (d < best) { best = d; f = c; }
        }
        // If no living fly is within the 48-block cube, an error is sent and the command returns
        // 0.
        if (f == null) {
            src.method_9213(net.minecraft.class_2561.method_43470("no fly within 48 blocks"));
            return 0;
        }
        // relDeg goes through unchanged, including NaN for a bare /flylab loom. The reply below is
        // the only place here that reads NaN as no angle.
        LoomStimulus.spawn(level, f, relDeg);
        // Locale.ROOT keeps the decimal format independent of the machine's locale. %.0f rounds,
        // so 37.6 shows as 38 degrees.
        src.method_9226(() -> net.minecraft.class_2561.method_43470("a shape looms in"
                        + (Double.isNaN(relDeg) ? "" : String.format(java.util.Locale.ROOT, " at %.0f degrees off her heading", relDeg))
                        + ": LC4/LPLC2 -> Giant Fiber -> TTMn if she can see it (~30 degrees behind her, she cannot)")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** /flylab drum <left|right|fast|stop>: spin the optomotor drum. */
    private static int drum(net.minecraft.class_2168 src, double omega) {
        // spin is called only while OptomotorDrum reports a drum as active. Otherwise the error
        // points to the optomotor arena and the command returns 0.
        if (!OptomotorDrum.active()) {
            src.method_9213(net.minecraft.class_2561.method_43470(
                    "no drum here. Build the optomotor box first with /flylab arena optomotor"));
            return 0;
        }
        OptomotorDrum.spin(omega);
        // The sign picks the direction word, and Math.abs gives the speed. For example, left
        // passes -40.0, which reads anticlockwise at 40.0 deg/s, with the .0 from double
        // concatenation.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(omega == 0
                        ? "the drum stops"
                        : "the drum turns " + (omega > 0 ? "clockwise" : "anticlockwise")
                                + " at " + Math.abs(omega) + " deg/s: watch her HS cells and her turn")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** Make every adult female within 48 blocks lay an egg on the spot. */
    private static int lay(net.minecraft.class_2168 src) {
        // Matches non-male, non-baby flies in a 48-block cube. Each one gets layEgg with the
        // forced-egg text and is counted for the reply.
        var level = src.method_9225();
        net.minecraft.class_2338 p = net.minecraft.class_2338.method_49638(src.method_9222());
        int n = 0;
        for (ConnectomeFlyEntity f : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(p).method_1014(48.0), e -> !e.isMale() && !e.isBabyFly())) {
            f.layEgg("lays an egg (forced): it hatches in 30 s");
            n++;
        }
        final int count = n;
        src.method_9226(() -> net.minecraft.class_2561.method_43470(count == 0
                        ? "no adult female within 48 blocks"
                        : "egg laid: it cracks in 30 s into a hatchling with its own brain")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }

    /** Whether the flies within 64 blocks are "good" (alive, with health above zero). */
    private static int status(net.minecraft.class_2168 src) {
        // Searches a 64-block cube with no filter, so dead flies are listed too. Each one gets its
        // own line.
        var level = src.method_9225();
        net.minecraft.class_2338 p = net.minecraft.class_2338.method_49638(src.method_9222());
        int n = 0;
        for (ConnectomeFlyEntity f : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(p).method_1014(64.0), e -> true)) {
            // Both checks must pass for good. A fly that is in the level but has health 0 counts
            // as bad.
            boolean good = f.method_5805() && f.method_6032() > 0;
            String line = (f.isMale() ? "male fly: " : "female fly: ") + (good ? "good" : "bad (she is dead)");
            // The color follows good, so good and bad lines stand apart.
            src.method_9226(() -> net.minecraft.class_2561.method_43470(line)
                    .method_27692(good ? net.minecraft.class_124.field_1060
                                       : net.minecraft.class_124.field_1061), false);
            n++;
        }
        // With no fly found, one bad line is sent, yet the command still returns 1.
        if (n == 0) {
            src.method_9226(() -> net.minecraft.class_2561.method_43470(
                            "bad: there is no fly within 64 blocks")
                    .method_27692(net.minecraft.class_124.field_1061), false);
        }
        return 1;
    }

    /** Debug dump of each fly's state within 64 blocks. */
    private static int debug(net.minecraft.class_2168 src) {
        // Uses the same 64-block unfiltered search as status. Each line shows the fly's sex
        // followed by debugState(), in grey.
        var level = src.method_9225();
        net.minecraft.class_2338 p = net.minecraft.class_2338.method_49638(src.method_9222());
        int n = 0;
        for (ConnectomeFlyEntity f : level.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(p).method_1014(64.0), e -> true)) {
            String line = (f.isMale() ? "male " : "female ") + f.debugState();
            src.method_9226(() -> net.minecraft.class_2561.method_43470(line)
                    .method_27692(net.minecraft.class_124.field_1080), false);
            n++;
        }
        if (n == 0) {
            src.method_9226(() -> net.minecraft.class_2561.method_43470("no fly within 64 blocks")
                    .method_27692(net.minecraft.class_124.field_1080), false);
        }
        return 1;
    }
    // --- the field guide: one book in the hand tells the whole interface ---
    private static int book(net.minecraft.class_2168 src) {
        // A book needs a player to receive it, so other sources get 0 and no message.
        net.minecraft.class_3222 player = src.method_44023();
        if (player == null) return 0;
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(net.minecraft.class_1802.field_8360); // written_book
        // title, author and pages are written into the item's tag compound.
        net.minecraft.class_2487 nbt = stack.method_7948();
        nbt.method_10582("title", "The Connectome Fly");
        nbt.method_10582("author", "the fly project");
        net.minecraft.class_2499 pages = new net.minecraft.class_2499();
        String[] text = {
            "THE CONNECTOME FLY\n\nOne creature. Her whole brain, all 158,262 neurons of a "
            + "real fruit fly's brain map (BANC v888), runs live inside her.\n\nNothing is "
            + "scripted. If she moves, neurons fired.",

            "SENSES\n\nWhat she meets in the world drives her REAL receptor neurons: heat, "
            + "cold, wet, dry, sugar, bitter, water, food smell, CO2, touch, sound, "
            + "pheromone, light, wind.",

            "ACTIONS\n\nHer own descending and motor neurons move her: walking, turning, "
            + "the jump, take off, grooming, the proboscis, egg laying.\n\nThe HUD shows "
            + "them firing.",

            "THE BOXES\n\n/flylab arena all builds 33 glass boxes, one per experiment.\n\n"
            + "Each has a book on a lectern that explains it, and a wooden button that puts "
            + "the fly inside.",

            "TRY THIS\n\n1. /flylab arena escape\n2. Press the wooden button.\n3. Sprint "
            + "straight at her.\n\nHer looming detectors fire, the Giant Fiber fires, TTMn "
            + "fires, she jumps.",

            "BODIES\n\n/flylab body model\nthe real fly model, with wings that spread and "
            + "beat in flight.\n\n/flylab body bee\na plain bee.",

            "COURTSHIP\n\n/flylab spawn male gives a courting male. He follows her and sings "
            + "with one wing. After about 10 seconds of song she accepts, and later lays an egg.",

            "A PET\n\nFeed her from your hand, give her water from a bottle, walk her on a lead.\n\n"
            + "Indoors she mostly walks. Under open sky she also flies on her own.",

            "CREDITS\n\n/flycredits lists what is real (the wiring), what is calibrated (speeds "
            + "and gains) and what is a labeled model (hunger, wind, speech).\n\nNo full "
            + "consciousness is claimed.",
        };
        // Each array entry becomes one element of pages, in array order, so the book reads in the
        // order the text is written here.
        for (String t : text) pages.add(net.minecraft.class_2519.method_23256(
                net.minecraft.class_2561.class_2562.method_10867(
                        net.minecraft.class_2561.method_43470(t))));
        nbt.method_10566("pages", pages);
        // A full inventory takes nothing, so the book is dropped at the player's feet instead.
        boolean added = player.method_7270(stack);
        if (!added) player.method_7328(stack, false);
        // The reply follows added, so the user learns whether the book went to the inventory or to
        // the ground.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(added ? "field guide added to your inventory"
                        : "field guide dropped at your feet: your inventory is full")
                .method_27692(net.minecraft.class_124.field_1075), false);
        return 1;
    }
}
