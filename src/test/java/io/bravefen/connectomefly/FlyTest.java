package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyMind;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The fly's body and whole brain: J3, J4, J6, J8, J9, J16, J21 and J23, and the rules they rest on. */
class FlyTest {
    static {
        System.setProperty("connectomefly.dev", "true");
    }

    private static List<ConnectomeFlyEntity> flies() throws Exception {
        return HostSession.get().host.world.method_18198(ConnectomeFlyMod.CONNECTOME_FLY, e -> e.method_5805())
                .stream().map(f -> (ConnectomeFlyEntity) f).toList();
    }

    /** The living flies within 60 blocks of x (each test plays at its own x). */
    private static List<ConnectomeFlyEntity> near(double x) throws Exception {
        return flies().stream().filter(f -> Math.abs(f.method_23317() - x) < 60).toList();
    }

    @Test
    void spawnReplacesTheSameSexAndBodyNeedsAndStateReachEveryFly() throws Exception {
        HostSession s = HostSession.get();
        String out = s.run("tp 0.5 0 0.5", "/flylab spawn female", "/flylab spawn female", "/flylab spawn male");
        assertTrue(out.contains("1 earlier one removed"), out);
        assertEquals(2, near(0).size());
        assertTrue(s.run("/flylab body bee").contains("2 flies updated"));
        assertTrue(flies().stream().allMatch(f -> f.getBodyMode() == 1));
        s.run("/flylab hungry", "/flylab thirsty", "/flylab body model");
        ConnectomeFlyEntity her = flies().stream().filter(f -> !f.isMale()).findFirst().get();
        assertEquals(5f, her.getHunger(), 0.01f);
        assertEquals(17f, her.getThirst(), 0.01f);
        out = s.run("/flylab state", "console /flylab debug");
        assertTrue(out.contains("male fly: good") && out.contains("female fly: good"), out);
        assertTrue(out.contains("[console] female #" + her.method_5628()), out);
    }

    @Test
    void onlyMaxBrainsFemalesRunABrainAndAFreedOneIsTaken() throws Exception {
        HostSession s = HostSession.get();
        try {
            for (ConnectomeFlyEntity f : flies()) f.method_31472();
            s.run("tp 500.5 0 500.5", "/flylab stacked on", "/flylab brains 1", "/flylab spawn", "/flylab spawn", "tick 2");
            List<ConnectomeFlyEntity> two = near(500);
            assertEquals(2, two.size());
            assertTrue(two.get(1).debugState().contains("brain none"), two.get(1).debugState());
            two.get(0).method_31472();
            for (int i = 0; i < 100 && two.get(1).debugState().contains("brain none"); i++) { s.run("tick 1"); Thread.sleep(20); }
            assertFalse(two.get(1).debugState().contains("brain none"), "the freed brain is taken");
        } finally {
            s.run("/flylab brains 8", "/flylab stacked off");
        }
    }

    @Test
    void inTheHomeBoxSheRoamsFromHerBrain() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp -300.5 0 -300.5", "/flylab arena home");
        ConnectomeFlyEntity her = near(-300).get(0);
        double x = her.method_23317(), z = her.method_23321();
        for (int i = 0; i < 60 && !her.getHud().contains("[brain] roaming"); i++) { s.run("tick 2"); Thread.sleep(50); }
        for (int i = 0; i < 20; i++) { s.run("tick 2"); Thread.sleep(20); }
        assertTrue(her.getHud().contains("doing=[brain] roaming"), her.getHud());
        assertTrue(Math.hypot(her.method_23317() - x, her.method_23321() - z) > 0.05, "she walked");
        assertTrue(her.getHud().contains("box=home"), her.getHud());
    }

    @Test
    void aBoxLeavesOnlyItsSensesLive() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp 800.5 0 800.5", "/flylab arena heat", "tick 12");
        ConnectomeFlyEntity her = near(800).get(0);
        assertEquals("heat", ArenaBuilder.arenaAt(s.host.world, her.method_24515()).id());
        String hud = her.getHud();
        assertTrue(hud.contains("box=heat"), hud);
        // the lava cell is live in the heat box; the cake of no box is near, and food is not live here
        assertFalse(ArenaBuilder.ISOLATION.get("heat").contains(FlyMind.Kind.FOOD));
    }

    @Test
    void aReloadKeepsSexBodyNeedsAndGrowth() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp 1100.5 0 1100.5", "/flylab spawn male");
        ConnectomeFlyEntity him = near(1100).get(0);
        him.setBodyMode((byte) 1);
        him.setHunger(7.5f);
        him.setThirst(3f);
        him.setGrowth(1200);
        s.run("reload");
        ConnectomeFlyEntity back = near(1100).get(0);
        assertTrue(back != him && back.isMale() && back.getBodyMode() == 1 && back.isBabyFly());
        assertEquals(7.5f, back.getHunger(), 0.01f);
        assertEquals(3f, back.getThirst(), 0.01f);
    }

    @Test
    void theReadoutHasOnlyKeysTheHudParses() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp 1400.5 0 1400.5", "/flylab spawn");
        ConnectomeFlyEntity her = near(1400).get(0);
        for (int i = 0; i < 60 && !her.getHud().contains("brain="); i++) { s.run("tick 2"); Thread.sleep(50); }
        List<String> keys = List.of("body", "doing", "box", "brain", "dn", "chans", "esc", "hp", "walk", "turn", "hunger", "outs",
                "cmp", "mem", "slp", "sat", "see", "court", "clock", "taste", "opto", "social", "thirst", "air");
        for (String field : her.getHud().split(";")) assertTrue(keys.contains(field.substring(0, field.indexOf('='))), field);
        assertTrue(her.getHud().contains("brain=") && her.getHud().contains("dn=L "), her.getHud());
    }
}
