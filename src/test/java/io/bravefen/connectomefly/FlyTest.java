/*
 * Checks the fly's body, brain cap, box senses, readout keys and saved state through host
 * commands. Each test starts from fresh() and reads the living flies through flies(). Where the
 * whole brain must act, until() ticks one at a time, up to 20000 ticks, until her HUD or debug
 * state shows the effect. paced() runs the host at game speed where the brain's real-time steps
 * decide the outcome.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The fly's body and whole brain: spawn, body, brains, state, debug, her life (brain, box senses, readout) and
 *  saving. Each test starts with no fly in the world and no brain running; where her brain matters it ticks until
 *  her readout shows it. */
class FlyTest {
    static {
        // Set in a static initializer, so it is in place when the class loads, before any test
        // method runs.
        System.setProperty("connectomefly.dev", "true");
    }

    /** The living flies, oldest first. */
    private static List<ConnectomeFlyEntity> flies() throws Exception {
        // Entities of the fly type that pass method_5805, each cast to the fly class; the order is
        // whatever the world returns.
        return HostSession.get().host.world.method_18198(ConnectomeFlyMod.CONNECTOME_FLY, e -> e.method_5805())
                .stream().map(f -> (ConnectomeFlyEntity) f).toList();
    }

    @Test
    void spawnReplacesTheSameSexAndBodyAndStateReachEveryFly() throws Exception {
        HostSession s = HostSession.fresh();
        // Two females in a row: the second spawn replaces the first, so with the male there are
        // two flies, and the output reports one removal.
        String out = s.run("tp 0.5 0 0.5", "/flylab spawn female", "/flylab spawn female", "/flylab spawn male");
        assertTrue(out.contains("1 earlier one removed"), out);
        assertEquals(2, flies().size());
        // body bee must reach both flies and set mode 1 on each; body model puts the usual body
        // back before the state check.
        assertTrue(s.run("/flylab body bee").contains("2 flies updated"));
        assertTrue(flies().stream().allMatch(f -> f.getBodyMode() == 1));
        s.run("/flylab body model");
        // The female is found as the one fly that is not male.
        ConnectomeFlyEntity her = flies().stream().filter(f -> !f.isMale()).findFirst().get();
        out = s.run("/flylab state", "console /flylab debug");
        assertTrue(out.contains("male fly: good") && out.contains("female fly: good"), out);
        // The console's debug line for her is keyed by her method_5628 value.
        assertTrue(out.contains("[console] female #" + her.method_5628()), out);
    }

    @Test
    void onlyMaxBrainsFemalesRunABrainAndAFreedOneIsTaken() throws Exception {
        HostSession s = HostSession.fresh();
        try {
            // A cap of one brain and two flies spawned stacked; after two ticks only one may be
            // running.
            s.run("tp 500.5 0 500.5", "/flylab stacked on", "/flylab brains 1", "/flylab spawn", "/flylab spawn", "tick 2");
            List<ConnectomeFlyEntity> two = flies();
            assertEquals(2, two.size());
            assertTrue(s.run("/flylab brains").contains("1 running, up to 1"));
            // The second fly in world order must be the one left without a brain.
            assertTrue(two.get(1).debugState().contains("brain none"), two.get(1).debugState());
            // Removing the first frees the only brain slot; up to 20000 ticks are allowed for the
            // second fly to take it.
            two.get(0).method_31472();
            assertTrue(s.until(20000, 1, () -> !two.get(1).debugState().contains("brain none")), "the freed brain is taken");
        } finally {
            // Puts back the cap of 8 and stacked off 160, the values fresh() sets, even when an
            // assertion failed.
            s.run("/flylab brains 8", "/flylab stacked off 160");
        }
    }

    @Test
    void inTheHomeBoxSheRoamsFromHerBrain() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp -300.5 0 -300.5", "/flylab arena home");
        ConnectomeFlyEntity her = flies().get(0);
        // The home arena brings its own fly, and her HUD must put the roaming down to the brain.
        assertTrue(s.until(20000, 1, () -> her.getHud().contains("doing=[brain] roaming")), her.getHud());
        double x = her.method_23317(), z = her.method_23321();
        // Her position is taken once roaming shows; she must then move more than 0.05 blocks
        // horizontally.
        assertTrue(s.until(20000, 1, () -> Math.hypot(her.method_23317() - x, her.method_23321() - z) > 0.05), "she walked");
        assertTrue(her.getHud().contains("box=home"), her.getHud());
    }

    @Test
    void aBoxLeavesOnlyItsSensesLive() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            s.run("tp 800.5 0 800.5", "/flylab arena heat", "/flylab hungry");
            ConnectomeFlyEntity her = flies().get(0);
            // a cake beside her, hungry: food is not live in the heat box, so she neither smells nor tastes it
            s.host.world.method_8501(her.method_24515().method_10069(1, 0, 0), net.minecraft.class_2246.field_10183.method_9564());
            s.run("tick 40");
            // After 40 ticks her hunger must still be under 5 and her taste must read nothing.
            assertTrue(her.getHunger() < 5 && her.getHud().contains("taste=nothing"), her.getHud());
            assertTrue(her.getHud().contains("box=heat"), her.getHud());
        });
    }

    @Test
    void fromAfarTheLacedCakeSmellsOfFoodItsBitternessNeedsATouch() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 2100.5 0 2100.5", "/flylab arena bitter");
        ConnectomeFlyEntity her = flies().get(0);
        // six blocks from the cake and its roses: the first channels her brain gets
        s.paced(() -> assertTrue(s.until(200, 1, () -> HostSession.field(her.getHud(), "chans").contains("olf_food")), her.getHud()));
        // Checked as soon as olf_food appears, before she can have touched the cake.
        assertFalse(HostSession.field(her.getHud(), "chans").contains("bitter"), her.getHud());
    }

    @Test
    void aReloadKeepsSexBodyNeedsAndGrowth() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 0.5 0 0.5", "/flylab spawn male");
        ConnectomeFlyEntity him = flies().get(0);
        // Set directly on the entity before the reload, so the checks below show the save carried
        // them.
        him.setBodyMode((byte) 1);
        him.setHunger(7.5f);
        him.setThirst(3f);
        him.setGrowth(1200);
        String out = s.run("reload", "console /flylab debug");
        ConnectomeFlyEntity back = flies().get(0);
        // back must be a different object from him: the reload builds new entities, so a stale
        // reference cannot pass.
        assertTrue(back != him && back.isMale() && back.getBodyMode() == 1, out);
        // Debug prints hunger and thirst as floats, so 3f reads 3.0.
        assertTrue(out.contains("growth 1200 hunger 7.5 thirst 3.0"), out);
    }

    @Test
    void theReadoutHasEveryKeyOfHerStateAndOnlyKeysTheHudParses() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 1400.5 0 1400.5", "/flylab spawn");
        ConnectomeFlyEntity her = flies().get(0);
        // Waits for the brain key first; splitting sooner would take the keys before the brain
        // reports.
        assertTrue(s.until(20000, 1, () -> her.getHud().contains("brain=")), her.getHud());
        // Each field's key is the text before its first '='; a field with no '=' would make
        // substring throw.
        Set<String> keys = Stream.of(her.getHud().split(";")).map(f -> f.substring(0, f.indexOf('='))).collect(Collectors.toSet());
        Set<String> parsed = Set.of("body", "doing", "box", "brain", "dn", "chans", "esc", "hp", "walk", "turn", "hunger", "outs",
                "cmp", "mem", "slp", "sat", "see", "court", "clock", "taste", "opto", "social", "thirst", "air");
        // parsed holds the 24 keys the HUD reads; any other key fails the test.
        assertTrue(parsed.containsAll(keys), "keys the HUD does not parse: " + keys);
        // in the open, awake, alone, her brain running: these keys always carry her state
        assertTrue(keys.containsAll(Set.of("body", "doing", "brain", "dn", "esc", "hp", "walk", "turn", "hunger", "slp", "sat",
                "clock", "taste", "thirst", "air")), her.getHud());
        // by her home leaf her compass and her count home share the one cmp key: no key is written twice
        s.run("tp 1700.5 0 1700.5", "/flylab arena navigation");
        // The navigation arena's fly is taken as the last in world order; the earlier fly is still
        // alive.
        ConnectomeFlyEntity nav = flies().get(flies().size() - 1);
        assertTrue(s.until(20000, 1, () -> nav.getHud().contains("EPG bump") && nav.getHud().contains("home ")), nav.getHud());
        // A list, unlike a set, keeps duplicates, so equal sizes prove no key was written twice.
        List<String> all = Stream.of(nav.getHud().split(";")).map(f -> f.substring(0, f.indexOf('='))).toList();
        assertEquals(Set.copyOf(all).size(), all.size(), nav.getHud());
    }

    @Test
    void afterAPauseHerBrainComesBack() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 1900.5 0 1900.5", "/flylab spawn");
        ConnectomeFlyEntity her = flies().get(0);
        // The brain must be running before the pause, or the sleep would test nothing.
        assertTrue(s.until(20000, 1, () -> her.debugState().contains("brain running")), her.debugState());
        Thread.sleep(6000);   // a paused game: no tick for 6 s, so her brain's worker stops itself after 5
        // One tick wakes the host again, and the count must show one brain running once more.
        assertTrue(s.run("tick", "/flylab brains").contains("whole brains: 1 running"), "she takes a new brain");
        assertTrue(s.until(20000, 1, () -> her.debugState().contains("brain running")), her.debugState());
    }
}
