/*
 * Builds the memory, pain, aggression, social, sleep, navigation, vision and optomotor boxes, each
 * at its own coordinate, then moves the flies and player directly to check what each fly does.
 * box() builds an arena and returns its live flies in method_5628 order. centre() recovers the
 * arena centre from a fly's spawn offset, and put() places a fly relative to that centre. Most
 * checks run inside withoutBrains, so unpaced ticks depend on the body model alone. The
 * aggression, sleep and optomotor tests then build the box again with brains, under paced, to show
 * what the brain adds.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** Memory, pain, aggression, social, sleep, navigation, vision and optomotor boxes and the drum, from the host. */
class MindTest {

    /** Builds the box at x = z = at and returns its flies (by id). */
    private static List<ConnectomeFlyEntity> box(String id, int at) throws Exception {
        // The time is set to 1000 before the player moves and the box is built, so every box
        // starts at the same time of day.
        HostSession s = HostSession.get();
        s.run("time 1000", "tp " + at + " 0 " + at, "/flylab arena " + id);
        // reduce keeps the last matching arena, so with several of that id the one listed last is
        // used.
        ArenaBuilder.Arena a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals(id)).reduce((x, y) -> y).get();
        // A fly is kept only if the arena found at her block is that same arena object, compared
        // by reference.
        return s.host.world.entities().stream().filter(e -> e instanceof ConnectomeFlyEntity && e.method_5805()
                        && ArenaBuilder.arenaAt(s.host.world, e.method_24515()) == a)
                .map(e -> (ConnectomeFlyEntity) e).sorted(Comparator.comparingInt(ConnectomeFlyEntity::method_5628)).toList();
    }

    private static class_2338 centre(ConnectomeFlyEntity fly, String id) {
        int[] o = ArenaBuilder.spawnOffset(id);
        // Subtracts the id's spawn offset from the fly's block: with an offset of (2, -1) and the
        // fly at (102, y, 99), the result is (100, y, 100).
        return fly.method_24515().method_10069(-o[0], 0, -o[1]);
    }

    private static void put(ConnectomeFlyEntity f, class_2338 c, double dx, double dz, float yaw) {
        // 0.5 is added so that dx = dz = 0 puts her in the middle of block c, at c's own y, with
        // the given yaw and pitch 0.
        f.method_5808(c.method_10263() + 0.5 + dx, c.method_10264(), c.method_10260() + 0.5 + dz, yaw, 0);
        // Called with zeros straight after the move.
        f.method_18800(0, 0, 0);
    }

    private static double dist(ConnectomeFlyEntity f, class_2338 p) {
        // Horizontal distance to the middle of block p, ignoring height: a fly at x 10.5, z 13.5
        // is 3 from block (10, y, 10).
        return Math.hypot(f.method_23317() - p.method_10263() - 0.5, f.method_23321() - p.method_10260() - 0.5);
    }

    @Test
    void memoryBoxHitAtTheCakeSheGoesToTheMelonAndItFades() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            ConnectomeFlyEntity fly = box("memory", 1000).get(0);
            // cake and melon lie four blocks on either side of the centre in x and three along +z.
            class_2338 c = centre(fly, "memory"), cake = c.method_10069(-4, 0, 3), melon = c.method_10069(4, 0, 3);
            put(fly, c, 0, -4, 0);
            // She is put four blocks along -z of the centre and hit from two blocks along -z of
            // it, far from both foods, so nothing may be learned.
            s.run("tp " + c.method_10263() + " 0 " + (c.method_10260() - 2), "tick 11", "attack", "tick 5");
            assertFalse(fly.getHud().contains("smell: avoid"), "hit far from any food: nothing learned: " + fly.getHud());
            // Then she is put three blocks toward the cake's side and three along +z, at yaw 90,
            // with the player two blocks from the centre on that side.
            put(fly, c, -3, 3, 90);
            s.run("tp " + (c.method_10263() - 2) + " 0 " + (c.method_10260() + 3), "tick 11");
            // The hit only counts if the attack output contains true.
            assertTrue(s.run("attack").contains("true"));
            s.run("tick 5");
            assertTrue(fly.getHud().contains("cake smell: avoid") && !fly.getHud().contains("melon smell"), fly.getHud());
            // The player moves 20 blocks away, and over 300 ticks she must end up nearer the melon
            // than the cake.
            s.run("tp " + c.method_10263() + " 0 " + (c.method_10260() - 20), "tick 300");
            assertTrue(dist(fly, melon) < dist(fly, cake), fly.debugState());
            assertTrue(fly.getHud().contains("cake smell: avoid"), fly.getHud());
            // After the hit that is 5 + 300 + 8000 = 8305 ticks, about 6.9 minutes at 20 ticks a
            // second.
            s.run("tick 8000");
            assertTrue(fly.getHud().contains("cake smell: avoid"), "still remembered after ~7 minutes");
            // 10100 more makes 18405 ticks, about 15.3 minutes, by which the memory must be gone.
            s.run("tick 10100");
            assertFalse(fly.getHud().contains("cake smell: avoid"), "forgotten after 15 minutes");
        });
    }

    @Test
    void painBoxAPrickAtTheCakeIsLearned() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            ConnectomeFlyEntity fly = box("pain", 1200).get(0);
            class_2338 c = centre(fly, "pain");
            // Put 1.45 blocks along +z of the centre at yaw 0; within five ticks her health must
            // drop and she must be flapping.
            put(fly, c, 0, 1.45, 0);
            float hp = fly.method_6032();
            s.run("tick 5");
            assertTrue(fly.method_6032() < hp && fly.isFlapping(), "pricked, she recoils and takes off: " + fly.debugState());
            assertTrue(fly.getHud().contains("cake smell: avoid"), "she avoids the cake now: " + fly.getHud());
            // Over 1200 ticks she must stay alive, keep her hunger under 6 and stay more than 3
            // blocks from the block four along +z of the centre.
            s.run("tick 1200");
            assertTrue(fly.method_5805() && fly.getHunger() < 6 && dist(fly, c.method_10069(0, 0, 4)) > 3,
                    "she keeps away from the cake and does not eat it: " + fly.debugState());
        });
    }

    @Test
    void aggressionBoxOneLungesTheOtherBacksOff() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {   // no pC1d/e to fire: side by side at the cake the two eat
            List<ConnectomeFlyEntity> two = box("aggression", 1300);
            class_2338 c = centre(two.get(0), "aggression");
            // The two stand 0.6 apart, side by side 1.8 blocks along +z of the centre, both at yaw
            // 0.
            put(two.get(0), c, -0.3, 1.8, 0);
            put(two.get(1), c, 0.3, 1.8, 0);
            s.run("tick 40");
            // Within 40 ticks both must pass hunger 12, with no rival text in either HUD.
            assertTrue(two.get(0).getHunger() > 12 && two.get(1).getHunger() > 12, "both ate");
            assertFalse((two.get(0).getHud() + two.get(1).getHud()).contains("rival"));
        });
        // A second box at 1400 with brains and no put(), so both flies start where the box spawns
        // them.
        List<ConnectomeFlyEntity> two = box("aggression", 1400);
        class_2338 c = centre(two.get(0), "aggression");
        // within a minute one's pC1d/e and DNa11/DNp37 fire and she lunges; no one eats before it
        s.paced(() -> assertTrue(s.until(1200, 1, () -> (two.get(0).getHud() + two.get(1).getHud()).contains("backing off")),
                two.get(0).getHud() + two.get(1).getHud()));
        String both = two.get(0).getHud() + two.get(1).getHud();
        assertTrue(both.contains("lunge and shove (pC1d/e -> DNa11/DNp37)") && both.contains("doing=[model] backing off"), both);
        // The loser is whichever of the two has backing off in its HUD.
        ConnectomeFlyEntity loser = two.get(0).getHud().contains("backing off") ? two.get(0) : two.get(1);
        assertTrue(loser.getHunger() < 8, "the loser has not eaten: " + loser.debugState());
        // Distances are measured from the block one along +z of the centre; after 30 ticks the
        // loser must be more than half a block farther away.
        double before = dist(loser, c.method_10069(0, 0, 1));
        s.run("tick 30");
        assertTrue(dist(loser, c.method_10069(0, 0, 1)) > before + 0.5, loser.debugState());
    }

    @Test
    void socialBoxTheyDriftTogether() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            List<ConnectomeFlyEntity> three = box("social", 1600);
            // Exactly three flies are expected; the sum is the first fly's distance to each of the
            // other two.
            assertEquals(3, three.size());
            double start = three.get(0).method_5739(three.get(1)) + three.get(0).method_5739(three.get(2));
            s.run("tick 200");
            double end = three.get(0).method_5739(three.get(1)) + three.get(0).method_5739(three.get(2));
            // After 200 ticks that sum must have shrunk by more than 3 blocks, and the first fly's
            // HUD must name the pheromone.
            assertTrue(end < start - 3, start + " -> " + end);
            assertTrue(three.get(0).getHud().contains("(pheromone)"), three.get(0).getHud());
        });
    }

    @Test
    void sleepBoxSheSleepsAtNightWakesInTheMorningAndPeaksAtDawnAndDusk() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {   // no R5 cells to fire: no sleep however long the night
            ConnectomeFlyEntity fly = box("sleep", 1700).get(0);
            // Night time, then 2000 ticks: without brains her pressure shows full, yet she stays
            // awake.
            s.run("/time set 14000", "tick 2000");
            assertTrue(fly.getHud().contains("slp=awake, pressure 100%"), fly.getHud());
        });
        // The box is rebuilt at 1800 with brains; box() resets the time to 1000 first, so the
        // night is set again.
        ConnectomeFlyEntity fly = box("sleep", 1800).get(0);
        s.run("/time set 14000", "tick 1200");   // a minute of night: her sleep pressure is full
        // asleep once her R5 cells out-fire her l-LNv cells, and down on the floor: a flight of her own begun before ends there first
        s.paced(() -> assertTrue(s.until(1200, 5, () -> (fly.animFlags() & 0x04) != 0 && (fly.animFlags() & 0xB1) == 0
                && !fly.isPerched() && fly.getHud().contains("slp=ASLEEP")), fly.getHud()));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("R5 ([0-9.]+) / l-LNv ([0-9.]+)").matcher(fly.getHud());
        // The R5 figure parsed from the HUD must exceed the l-LNv figure.
        assertTrue(m.find() && Float.parseFloat(m.group(1)) > Float.parseFloat(m.group(2)), fly.getHud());
        s.paced(() -> {
            // Asleep, she may not move at all in x or z over 40 ticks, to within 1e-6.
            double x = fly.method_23317(), z = fly.method_23321();
            s.run("tick 40");
            assertEquals(x, fly.method_23317(), 1e-6);
            assertEquals(z, fly.method_23321(), 1e-6);
            // At time 23500, up to 600 ticks polled every 5 for bit 0x04 to clear.
            s.run("time 23500");
            assertTrue(s.until(600, 5, () -> (fly.animFlags() & 0x04) == 0), "awake in the morning: " + fly.getHud());
        });
        // Each clock phase is read after setting the time and six ticks: the morning peak right
        // after waking, day at 6000 and the evening peak at 12000.
        assertTrue(fly.getHud().contains("clock=morning peak"), fly.getHud());
        s.run("time 6000", "tick 6");
        assertTrue(fly.getHud().contains("clock=day, quiet"), fly.getHud());
        s.run("time 12000", "tick 6");
        assertTrue(fly.getHud().contains("clock=evening peak"), fly.getHud());
    }

    @Test
    void navigationBoxSheLeavesTheLeafAndComesBack() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            ConnectomeFlyEntity fly = box("navigation", 2000).get(0);
            class_2338 leaf = centre(fly, "navigation").method_10069(-4, 0, -3);
            // far tracks her greatest distance from the leaf, and cmp holds her compass field from
            // the moment she was farthest.
            double far = 0;
            String cmp = "";
            boolean back = false;
            // Up to 120 rounds of ten ticks, 1200 in all, stopping as soon as she is back.
            for (int i = 0; i < 120 && !back; i++) {
                s.run("tick 10");
                if (dist(fly, leaf) > far) {
                    far = dist(fly, leaf);
                    cmp = HostSession.field(fly.getHud(), "cmp");
                }
                // Back means she has been more than 4 blocks out and is now within 1.6 of the
                // leaf.
                back = far > 4 && dist(fly, leaf) < 1.6;
            }
            assertTrue(back, "went " + far + " out; " + fly.getHud());
            // at her farthest the HUD's count of her steps puts home about as far back as the leaf is
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("home ([0-9.]+) blocks back").matcher(cmp);
            // The parsed count must be within 2 blocks of far: out 6.3 with "home 5.1 blocks back"
            // passes, while "home 3.9" fails.
            assertTrue(m.find() && Math.abs(Double.parseDouble(m.group(1)) - far) < 2, far + " out, cmp=" + cmp);
        });
    }

    @Test
    void visionBoxTheHudSaysWhichEyeSawThePlayer() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            ConnectomeFlyEntity fly = box("vision", 2200).get(0);
            class_2338 c = centre(fly, "vision");
            // She faces yaw 0 at the centre of the box before each pass.
            put(fly, c, 0, 0, 0);
            // facing +z her right eye looks toward -x
            s.run("tp " + (c.method_10263() - 6) + " 0 " + (c.method_10260() + 2), "walk 0 2", "tick 12");
            assertTrue(fly.getHud().contains("see=LC11 right eye: a player passing"), fly.getHud());
            put(fly, c, 0, 0, 0);
            // The second pass starts seven blocks along +x, and the HUD must name her left eye.
            s.run("tp " + (c.method_10263() + 7) + " 0 " + (c.method_10260() + 2), "walk 0 2", "tick 12");
            assertTrue(fly.getHud().contains("see=LC11 left eye"), fly.getHud());
        });
    }

    @Test
    void drumNeedsTheOptomotorBoxAndSheTurnsWithIt() throws Exception {
        HostSession s = HostSession.fresh();
        // With no optomotor box at the player's position, the drum command refuses.
        assertTrue(s.run("/flylab drum left").contains("no drum here"));
        HostSession.withoutBrains(() -> {   // no HS cells to read: the ring turns, she does not
            ConnectomeFlyEntity fly = box("optomotor", 2300).get(0);
            float yaw = fly.method_36454();
            assertTrue(s.run("/flylab drum right", "tick 20").contains("clockwise"));
            // With no brain, her yaw may not change by more than 0.001 over 20 ticks of a turning
            // drum.
            assertEquals(yaw, fly.method_36454(), 1e-3, fly.getHud());
            s.run("/flylab drum stop", "tick 5");
            // Five ticks after the drum stops, her opto key must report it still.
            assertTrue(fly.getHud().contains("opto=drum still"), fly.getHud());
        });
        ConnectomeFlyEntity fly = box("optomotor", 2400).get(0);
        s.paced(() -> {
            s.run("/flylab drum right");
            // With brains and paced, each drum direction must bring left HS firing and the
            // matching turn within 400 ticks.
            assertTrue(s.until(400, 1, () -> fly.getHud().contains("[brain] left HS firing, she turns right")), fly.getHud());
            s.run("/flylab drum left");
            assertTrue(s.until(400, 1, () -> fly.getHud().contains("[brain] left HS firing, she turns left")), fly.getHud());
        });
    }
}
