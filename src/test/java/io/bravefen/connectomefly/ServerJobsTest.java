/*
 * Each test starts a fresh HostSession, drives it with command lines through s.run and checks what
 * the mod set up. The checks cover registry entries, the player's inventory, saved arena files,
 * arena counts and block-display entities. displays cuts the host's entity listing down to the
 * block displays near a point. Comparing that text before and after some ticks is how the drum and
 * loom tests see motion. Tests that switch the stacked mode or start the drum undo that in finally
 * blocks.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;
import io.bravefen.connectomefly.lab.LoomStimulus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Mod start, help, field guide, stacked, arena, box button, loom button and world tick, played from the host. */
class ServerJobsTest {

    @Test
    void modStartRegistersTypesSpawnEggAndCommands() throws Exception {
        HostSession s = HostSession.fresh();
        var types = net.minecraft.class_7923.field_41177;
        // assertSame needs the very object the mod holds, not an equal one, for each id looked up
        // in field_41177.
        assertSame(ConnectomeFlyMod.CONNECTOME_FLY, types.method_10223(new net.minecraft.class_2960("connectomefly:connectome_fly")));
        assertSame(ConnectomeFlyMod.FLY_EGG, types.method_10223(new net.minecraft.class_2960("connectomefly:fly_egg")));
        assertTrue(s.host.spawnEggs.items.contains(ConnectomeFlyMod.CONNECTOME_FLY_SPAWN_EGG));
        assertEquals(10.0, net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry
                .get(ConnectomeFlyMod.CONNECTOME_FLY).method_26864(net.minecraft.class_5134.field_23716));
        String out = s.run("/flylab");
        assertTrue(out.contains("/flylab spawn [female|male]"), out);
    }

    @Test
    void bookGoesToThePlayerAndNotToTheConsole() throws Exception {
        HostSession s = HostSession.fresh();
        assertTrue(s.run("/flylab book").contains("field guide added"));
        assertTrue(s.host.player.method_31548().main[0].method_7909() == net.minecraft.class_1802.field_8360);
        // Slot 1 is counted first, so the check after the console run shows that nothing more
        // reached the player's inventory there.
        int before = s.host.player.method_31548().main[1].method_7947();
        assertTrue(!s.run("console /flylab book").contains("field guide"));
        assertEquals(before, s.host.player.method_31548().main[1].method_7947());
    }

    @Test
    void stackedSetsModeAndRadius() throws Exception {
        HostSession s = HostSession.fresh();
        try {
            // All three replies are searched in one output; 3 is below the radius minimum of 8, so
            // the last command is refused with that message.
            String out = s.run("/flylab stacked off 20", "/flylab stacked on", "/flylab stacked off 3");
            assertTrue(out.contains("within 20 blocks"), out);
            assertTrue(out.contains("stacked ON"), out);
            assertTrue(out.contains("must not be less than 8"), out);
        } finally {
            // Runs even when an assertion fails, leaving stacked off with radius 160 for later
            // tests.
            s.run("/flylab stacked off 160");
        }
    }

    @Test
    void arenaBuildsSavesListsAndRefusesAWrongId() throws Exception {
        HostSession s = HostSession.fresh();
        String out = s.run("/flylab arena list", "/flylab arena nosuch", "tp 100 0 100", "/flylab arena taste");
        assertTrue(out.contains("senses: escape"), out);
        assertTrue(out.contains("[error] unknown sense 'nosuch'"), out);
        Path saved = s.host.server.method_27050(net.minecraft.class_5218.field_24188);
        try (var files = Files.list(saved)) {
            // read gives an empty string for a file it cannot read, so that file just fails the
            // match instead of ending the test.
            assertTrue(files.anyMatch(p -> p.getFileName().toString().contains("arena") && read(p).contains("taste")), "arena file saved");
        }
        assertTrue(s.host.world.entities().stream().anyMatch(e -> e instanceof ConnectomeFlyEntity
                && ArenaBuilder.arenaAt(s.host.world, e.method_24515()) != null
                && ArenaBuilder.arenaAt(s.host.world, e.method_24515()).id().equals("taste")), "her fly inside the box");
        // Counted first, so exactly 33 more arenas must follow the all command, whatever was built
        // before.
        int before = ArenaBuilder.all(s.host.world).size();
        assertTrue(s.run("tp 3000 0 3000", "/flylab arena all").contains("all 33 sense boxes built"));
        assertEquals(before + 33, ArenaBuilder.all(s.host.world).size());
    }

    @Test
    void worldTickPuffsWindAndTurnsTheDrum() throws Exception {
        HostSession s = HostSession.fresh();
        assertTrue(s.run("tp -2000 0 -2000", "/flylab arena wind", "tick 4").contains("minecraft:cloud"));
        s.run("tp -2500 0 -2500", "/flylab arena optomotor");
        var a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals("optomotor")).reduce((x, y) -> y).get();
        double cx = (a.x0() + a.x1()) / 2 + 0.5, cz = (a.z0() + a.z1()) / 2 + 0.5;
        try {
            s.run("/flylab drum left");
            String before = displays(s.run("entities"), cx, cz, 0.1);   // the drum's panels stand at its centre
            // Splitting on the tag gives one piece more than its number of uses, so 16 panels give
            // 17 pieces.
            assertEquals(16, before.split("block_display").length - 1, "the drum has its 16 panels");
            assertNotEquals(before, displays(s.run("tick 10", "entities"), cx, cz, 0.1), "the drum panels turn");
            // each panel's wide side runs along the ring, so its stripe faces the fly at the centre
            for (var e : s.host.world.entities())
                if (e instanceof net.minecraft.class_8113.class_8115 d && Math.hypot(d.method_23317() - cx, d.method_23321() - cz) < 0.1) {
                    float[] m = d.transformation;   // row-major: wide axis (m[0], m[8]); ring position = translation + half extents
                    // The translation plus half the x and z parts of columns 0 and 2 gives the
                    // panel's middle on the ring, relative to the display.
                    double px = m[3] + (m[0] + m[2]) / 2, pz = m[11] + (m[8] + m[10]) / 2;
                    // The dot product of wide axis and position, divided by both lengths, is the
                    // cosine between them and is 0 when the wide side is square to the radius:
                    // axis (0, 1) at position (2, 0) gives 0.
                    assertEquals(0, (m[0] * px + m[8] * pz) / Math.hypot(m[0], m[8]) / Math.hypot(px, pz), 0.01, "a panel stands edge-on");
                }
        } finally {
            s.run("/flylab drum stop");
        }
    }

    @Test
    void boxButtonsPlaceTheFlyAndStartALoomAtHerThatTheWorldTickGrows() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 300 0 300", "/flylab arena escape");
        var a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals("escape")).reduce((x, y) -> y).get();
        // The box button is one block past the low-z wall, at y0 + 2, one block toward +x from the
        // middle.
        int bx = (a.x0() + a.x1()) / 2 + 1, by = a.y0() + 2, bz = a.z0() - 1;
        String out = s.run("use " + bx + " " + by + " " + bz);
        assertTrue(out.contains("box 1 ESCAPE / VISION: she is inside"), out);
        ConnectomeFlyEntity her = s.host.world.method_18198(ConnectomeFlyMod.CONNECTOME_FLY, e -> e.method_5805()).get(0);
        // the stone button starts a loom at her; the world tick grows it
        int lx = (a.x0() + a.x1()) / 2 - 2, ly = a.y0() + 2, lz = (a.z0() + a.z1()) / 2 - 4;
        // Read before the press, so the panels are sought within 8 blocks of where she stood.
        double x = her.method_23317(), z = her.method_23321();
        s.run("use " + lx + " " + ly + " " + lz);
        assertFalse(LoomStimulus.activeFor(her).isEmpty(), "a loom comes at her");
        String early = displays(s.run("entities"), x, z, 8);
        assertTrue(!early.isEmpty(), "a loom panel");
        assertNotEquals(early, displays(s.run("tick 20", "entities"), x, z, 8), "the loom grows");
    }

    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Captures x and z of 'at (x, y, z)' and skips y. Only digits, '.' and '-' match, so 'at
     * (2205.5, 64.0, -3.0)' gives 2205.5 and -3.0, but an exponent form like 1.0E7 does not match.
     */
    private static final Pattern AT = Pattern.compile("at \\(([-0-9.]+), [-0-9.]+, ([-0-9.]+)\\)");

    /** The block displays the host lists within r blocks of (x, z). */
    private static String displays(String entities, double x, double z, double r) {
        StringBuilder sb = new StringBuilder();
        // Lines keep the listing's order and full text, so two calls give equal strings only when
        // the same lines fall within r.
        for (String l : entities.lines().filter(l -> l.contains("block_display")).toList()) {
            Matcher m = AT.matcher(l);
            if (m.find() && Math.hypot(Double.parseDouble(m.group(1)) - x, Double.parseDouble(m.group(2)) - z) <= r) sb.append(l).append('\n');
        }
        return sb.toString();
    }
}
