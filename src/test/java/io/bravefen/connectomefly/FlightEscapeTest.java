/*
 * Drives one host session tick by tick to check the fly's escape reflexes and the boxes for
 * steering, touch, hearing, surfaces, grooming, terrain and the bitter gate. Most tests build a
 * box or spawn a fly at their own far-apart x. They then use fly() to find the live fly nearest
 * the player, and within() to advance single ticks until her readout, animation bits or position
 * meet a predicate. jumpCooldownAndFleeGate skips the host and drives EscapeBrain directly, with a
 * hand-filled Sensed record and tick numbers it chooses. start() resets the session before each
 * test and sets the brain cap to 0, which no test here raises.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;
import io.bravefen.connectomefly.neural.EscapeBrain;

import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Take-off, loom, sound and the steering, touch, hearing, surfaces, grooming and terrain boxes. Her reflexes and flight
 *  need no whole brain, so none runs: nothing here waits on the brain's wall clock. */
class FlightEscapeTest {
    /**
     * The shared session, replaced by start() before each test; the bitter test reads it through
     * HostSession.get(), which hands back the same single instance.
     */
    private HostSession s;

    @BeforeEach
    void start() throws Exception {
        // fresh() clears flies and eggs, resets the host and waits until no brain runs; only after
        // that is the cap set to 0, so it covers every fly spawned later in the test.
        s = HostSession.fresh();
        ConnectomeFlyEntity.maxBrains = 0;
    }

    /**
     * Among the entities of the fly type that pass method_5805, keeps the one with the smallest
     * method_5858 value from the player; null when none qualifies.
     */
    private static ConnectomeFlyEntity fly(HostSession s) {
        ConnectomeFlyEntity best = null;
        for (var e : s.host.world.entities())
            if (e instanceof ConnectomeFlyEntity f && f.method_5805() && (best == null || s.host.player.method_5858(f) < s.host.player.method_5858(best)))
                best = f;
        return best;
    }

    /** Ticks one at a time until the fly meets the test (true) or n ticks pass (false). */
    private static boolean within(HostSession s, int n, Predicate<ConnectomeFlyEntity> test) throws Exception {
        // The tick comes before each check, so the state at the moment of the call is never
        // tested; with n = 0 it returns false without ticking.
        for (int i = 0; i < n; i++) {
            s.run("tick");
            // fly(s) is resolved again every tick, so the predicate follows whichever fly is
            // nearest now, not one fixed object.
            if (test.test(fly(s))) return true;
        }
        return false;
    }

    /** The arena of that id: {centre x, floor y, centre z}. */
    private static int[] box(HostSession s, String id) {
        // get() throws if no arena with that id has been built; findFirst takes the first one
        // listed, whereas MindTest's box() takes the last.
        var a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals(id)).findFirst().get();
        // Integer halves: an arena from x0 = 10 to x1 = 15 gives centre x 12 (25 / 2 truncated);
        // the floor y is one above y0.
        return new int[]{(a.x0() + a.x1()) / 2, a.y0() + 1, (a.z0() + a.z1()) / 2};
    }

    private static void nextTo(HostSession s, ConnectomeFlyEntity f) throws Exception {
        // Puts the player 1.5 blocks along +x of the fly, at her height and z; Locale.ROOT keeps
        // the decimal separator a dot whatever the machine's default locale.
        s.run(String.format(java.util.Locale.ROOT, "tp %.2f %.2f %.2f", f.method_23317() + 1.5, f.method_23318(), f.method_23321()));
    }

    @Test
    void j10FlyCrouchesTakesOffHoversAndLands() throws Exception {
        // Far from the other tests' sites, a single female is spawned; the fly command's output
        // must mention take-off.
        s.run("tp 1000 0 0", "/flylab spawn female");
        assertTrue(s.run("/flylab fly").contains("take-off"));
        // A one-element array, so the lambda can OR into it every animation bit it sees across
        // ticks.
        int[] seen = {0};
        // The wait ends once bit 0x20 has been seen at any tick and she is no longer flapping; its
        // result is ignored because the loop below checks each bit itself.
        within(s, 400, f -> { seen[0] |= f.animFlags(); return (seen[0] & 0x20) != 0 && !f.isFlapping(); });
        // Each of the four bits must have shown up at least once in the up to 400 ticks; the order
        // they came in is not checked.
        for (int flag : new int[]{0x10, 0x01, 0x80, 0x20}) assertTrue((seen[0] & flag) != 0, "flag " + flag + " in " + seen[0]);
    }

    @Test
    void j13LoomInFrontFiresTtmnButNotInTheRearBlindCone() throws Exception {
        s.run("tp 1100 0 0", "/flylab spawn male");   // no whole brain turns him
        // With the loom at 180, which the test treats as behind her, no FIRED text may appear;
        // within returns false only after all 40 ticks have run.
        s.run("/flylab loom 180");
        assertFalse(within(s, 40, f -> f.getHud().contains("FIRED")), "nothing behind her");
        s.run("/flylab loom 0");
        // With the loom at 0, TTMn must fire within 30 ticks; at that same tick her speech must
        // contain Jump and she must be flapping.
        assertTrue(within(s, 30, f -> f.getHud().contains("TTMn FIRED")));
        assertTrue(fly(s).getSpeech().contains("Jump") && fly(s).isFlapping(), fly(s).getSpeech());
    }

    @Test
    void jumpCooldownAndFleeGate() {
        // Built straight from the mod's circuit data with no host involved; every tick number
        // below is chosen by hand.
        EscapeBrain b = new EscapeBrain(ConnectomeFlyMod.escapeCircuitData(), ConnectomeFlyMod.steeringCircuitData());
        EscapeBrain.Sensed s = new EscapeBrain.Sensed();
        // A close, strongly looming threat: distance 2, with loom and loom drive both 3.
        s.threatFound = true;
        s.threatName = "the looming shape";
        s.threatDist = 2;
        s.threatLoom = s.threatLoomDrive = 3;
        s.threatThetaDrive = 1;
        // last starts at -100, so a first jump at any t from 0 passes the cooldown check.
        long last = -100;
        int jumps = 0;
        // Over ticks 0 to 59, successive jumps must be at least JUMP_COOLDOWN_TICKS apart, and at
        // least two must occur, which also requires the cooldown to be under 60.
        for (long t = 0; t < 60; t++)
            if (b.tick(t, s).jump) {
                assertTrue(t - last >= EscapeBrain.JUMP_COOLDOWN_TICKS, "jumps " + last + " and " + t);
                last = t;
                jumps++;
            }
        assertTrue(jumps >= 2, "jumps " + jumps);
        // The remaining checks reuse one Sensed record and change one field per step, so each
        // assertion shows the effect of that field alone: slow loom, then the player's name, then
        // distance 10, then loom drive 0.3.
        s.threatLoom = s.threatLoomDrive = 0.05;
        s.threatThetaDrive = 0;
        assertFalse(b.tick(100, s).fleeing, "a slow loom near her does not open the gate");
        s.threatName = "the player";
        // Only the name differs from the previous tick.
        assertTrue(b.tick(101, s).fleeing, "a player within FLEE_DISTANCE does");
        s.threatDist = 10;
        // At distance 10 the player's name alone no longer opens the gate.
        assertFalse(b.tick(102, s).fleeing);
        s.threatLoomDrive = 0.3;
        // A loom drive of 0.3 opens it again, still at distance 10.
        assertTrue(b.tick(103, s).fleeing, "a fast loom at any distance does");
    }

    @Test
    void j19NoteBlockAndJukeboxStartleHerIntoFlight() throws Exception {
        // A fly is spawned 80 blocks along z before stacked is turned on; the hearing box then
        // brings its own fly near z = 0.
        s.run("tp 1300 0 80", "/flylab spawn", "tp 1300 0 0", "/flylab stacked on", "/flylab arena hearing");   // one fly far off
        // The six bounds passed cover z = 80 but stop short of z = 0, so only the far fly is
        // picked.
        ConnectomeFlyEntity far = s.host.world.method_18023(ConnectomeFlyMod.CONNECTOME_FLY,
                new net.minecraft.class_238(1200, -5, 40, 1400, 5, 120), e -> true).get(0);
        int[] c = box(s, "hearing");
        // The use is aimed three blocks off the box centre at floor height, on the -x, +z side
        // here and on the +x, +z side for the jukebox later.
        s.run("tick 5", "use " + (c[0] - 3) + " " + c[1] + " " + (c[2] + 3));
        assertTrue(within(s, 20, f -> (f.animFlags() & 0x10) != 0 && f.getSpeech().contains("What was that")));
        // Read at the tick the near fly reacted: the far one must not have bit 0x10 set.
        assertEquals(0, far.animFlags() & 0x10, "out of her hearing range the note is not heard: " + far.getSpeech());
        // Up to 600 ticks for every animation bit to clear and for her to be off any perch, so the
        // jukebox startle begins from rest.
        assertTrue(within(s, 600, f -> f.animFlags() == 0 && !f.isPerched()), "back on the floor");
        // Twenty quiet ticks, then the player holds a music disc and uses the block at the other
        // offset.
        s.run("tick 20", "hold minecraft:music_disc_cat", "use " + (c[0] + 3) + " " + c[1] + " " + (c[2] + 3));
        assertTrue(within(s, 20, f -> (f.animFlags() & 0x10) != 0), "the jukebox plays: " + fly(s).getHud());
    }

    @Test
    void steeringBoxSprintingAtHerMakesHerGetAway() throws Exception {
        s.run("tp 1400 0 0", "/flylab arena steering", "tick 3");
        ConnectomeFlyEntity f = fly(s);
        // z0 is read before the player moves; within 15 ticks she must be more than half a block
        // past it along +z.
        double z0 = f.method_23321();
        s.run(String.format(java.util.Locale.ROOT, "tp %.2f 0 %.2f", f.method_23317(), z0 - 3.5), "sprint on", "walk 0 3");
        // the player runs at her along +z: whether she flees or jumps, she ends up further along +z
        assertTrue(within(s, 15, g -> g.method_23321() > z0 + 0.5), fly(s).debugState() + " " + fly(s).getHud());
    }

    @Test
    void touchBoxAHitMakesHerScrambleThenGroom() throws Exception {
        s.run("tp 1500 0 0", "/flylab arena touch", "tick 3");
        // The attack is made from 1.5 blocks beside her, and the host's attack output must include
        // true.
        nextTo(s, fly(s));
        assertTrue(s.run("attack").contains("true"));
        // Her speech is read right after the hit, before any tick; bit 0x02 must then appear
        // within 30 ticks.
        assertTrue(fly(s).getSpeech().contains("touched"));
        assertTrue(within(s, 30, f -> (f.animFlags() & 0x02) != 0));
    }

    @Test
    void surfacesBoxSheLandsOnAWallOrTheRoofAndClings() throws Exception {
        s.run("tp 1600 0 0", "/flylab arena surfaces", "tick 3", "/flylab fly");
        // The fly command is given once the box is built; she has up to 400 ticks to perch.
        assertTrue(within(s, 400, ConnectomeFlyEntity::isPerched));
        // Ten more ticks show the perch holds and that the readout names the surface.
        s.run("tick 10");
        assertTrue(fly(s).isPerched() && fly(s).getHud().contains("perched on the"), fly(s).getHud());
        s.run("/flylab fly");
        // A second fly command must have her flapping with surface() null within 30 ticks.
        assertTrue(within(s, 30, f -> f.isFlapping() && f.surface() == null), "she takes off from there: " + fly(s).getHud());
    }

    @Test
    void groomingBoxAtRestSheGroomsInBouts() throws Exception {
        s.run("tp 1700 0 0", "/flylab arena grooming");
        // a bout starts after 300 ticks at rest; a take-off of her own under the glass roof starts the rest over
        assertTrue(within(s, 3000, f -> (f.animFlags() & 0x02) != 0));
        // Once a bout is under way, it must end within 200 further ticks.
        assertTrue(within(s, 200, f -> (f.animFlags() & 0x02) == 0), "the bout ends");
    }

    @Test
    void sheStepsUpSlabsAndAWallStopsHer() throws Exception {
        s.run("tp 1800.5 0 0.5", "/flylab spawn", "tick 3");
        ConnectomeFlyEntity f = fly(s);
        // Her block coordinates after three ticks; every block below is placed relative to them.
        int x = f.method_24515().method_10263(), z = f.method_24515().method_10260();
        var w = s.host.world;
        // One slab state, with a single property set, is reused for both slabs.
        var slab = net.minecraft.class_2246.field_10262.method_9564().method_11657(net.minecraft.class_2482.field_11501, net.minecraft.class_2771.field_12681);
        for (int dx = -3; dx <= 3; dx++) {   // the terrain box's steps and wall: a slab, a block and a slab on it, two blocks high
            // Along +z: a slab at z+2, a block topped by a slab at z+3 and a two-high wall at z+5,
            // each seven blocks wide (dx -3 to 3).
            w.method_8501(new net.minecraft.class_2338(x + dx, 0, z + 2), slab);
            w.method_8501(new net.minecraft.class_2338(x + dx, 0, z + 3), net.minecraft.class_2246.field_10467.method_9564());
            w.method_8501(new net.minecraft.class_2338(x + dx, 1, z + 3), slab);
            w.method_8501(new net.minecraft.class_2338(x + dx, 0, z + 5), net.minecraft.class_2246.field_10056.method_9564());
            w.method_8501(new net.minecraft.class_2338(x + dx, 1, z + 5), net.minecraft.class_2246.field_10056.method_9564());
            // The roof sits at y 4 from z-2 to z+9, spanning the whole run from her start to past
            // the wall.
            for (int dz = -2; dz <= 9; dz++)   // a roof: no take-off of her own under the open sky carries her over the wall
                w.method_8501(new net.minecraft.class_2338(x + dx, 4, z + dz), net.minecraft.class_2246.field_10467.method_9564());
        }
        // a flower held beyond the wall lures her along +z
        s.run(String.format(java.util.Locale.ROOT, "tp %.2f 0 %.2f", f.method_23317(), f.method_23321() + 7), "hold minecraft:poppy");
        // top holds the highest y seen; the predicate always returns false, so all 600 ticks run.
        double[] top = {0};
        within(s, 600, g -> { top[0] = Math.max(top[0], g.method_23318()); return false; });
        // A full block at y 0 with a slab on it at y 1 tops out at 1.5, so reaching 1.5 means she
        // climbed both steps.
        assertTrue(top[0] >= 1.5, "up the slab steps to " + top[0] + ": " + f.debugState());
        // f is the reference taken before the ticks, so this reads that same fly; her z must stay
        // more than 0.29 short of the wall's face at z+5.
        assertTrue(f.method_23321() < z + 5 - 0.29, "stopped at the wall: " + f.debugState());
    }

    @Test
    void bitterBoxTheClosedGateKeepsHerInForAMinute() throws Exception {
        // Uses get() rather than fresh(), relying on start() having reset the session; this local
        // shadows the field.
        HostSession s = HostSession.get();
        s.run("tp 1900 0 0", "/flylab arena bitter", "tick 3");
        int[] c = box(s, "bitter");
        ConnectomeFlyEntity f = fly(s);
        f.method_5814(c[0] + 0.5, c[1], c[2] - 4.5);   // before the gate, a block and a half high, at z - 6
        for (int i = 0; i < 1200; i++) {   // she walks at it (-z) whenever she is on her feet
            // The push is applied before each tick, and only while she is on her feet, so it never
            // overrides a flight or a perch.
            if (!f.isPerched() && !f.isFlapping()) f.method_18800(0, f.method_18798().field_1351, -0.1);
            s.run("tick");
        }
        // Put at c[2] - 4.5, she must still be past c[2] - 5: she may have moved at most half a
        // block further along -z.
        assertTrue(f.method_23321() > c[2] - 5, "the gate stopped her, z " + f.method_23321());
        // Her readout must still name the bitter box after the 1200 ticks.
        assertTrue(f.getHud().contains("box=bitter"), f.getHud());
    }
}
