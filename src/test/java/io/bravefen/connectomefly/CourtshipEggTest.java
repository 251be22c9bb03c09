/*
 * Laying, hatching, courtship and egg lifetime are driven through the host's text commands and
 * then checked on the live entities near each test's own x offset. Two helpers find living
 * entities of a class within 40 blocks on the x–z plane and pick the first adult of one sex.
 * Courtship tests run inside HostSession.withoutBrains, so timers decide her acceptance rather
 * than her neurons.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyEggEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Lay, mate, eggs and the courtship box, played from the host. */
class CourtshipEggTest {

    /**
     * Distance uses only x and z, so height never excludes an entity, and only living entities of
     * class c are kept.
     */
    private static <T> List<T> near(Class<T> c, double x, double z) throws Exception {
        return HostSession.get().host.world.entities().stream()
                .filter(e -> c.isInstance(e) && e.method_5805() && Math.hypot(e.method_23317() - x, e.method_23321() - z) < 40)
                .map(c::cast).toList();
    }

    /**
     * This throws if no living adult of that sex is within 40 blocks, which fails the test at the
     * lookup.
     */
    private static ConnectomeFlyEntity fly(double x, double z, boolean male) throws Exception {
        return near(ConnectomeFlyEntity.class, x, z).stream().filter(f -> f.isMale() == male && !f.isBabyFly()).findFirst().orElseThrow();
    }

    @Test
    void layGivesAnEggThatHatchesIntoAGrowingHatchling() throws Exception {
        HostSession s = HostSession.fresh();
        String out = s.run("tp 1000 0 0", "/flylab spawn female", "tick 5", "/flylab lay", "tick 1");
        // The message's 30 s is 600 ticks at twenty ticks a second, which is why the test ticks
        // 600 before expecting the hatch.
        assertTrue(out.contains("egg laid: it cracks in 30 s"), out);
        ConnectomeFlyEntity her = fly(1000, 0, false);
        assertTrue(her.getSpeech().contains("lays an egg (forced)"));
        FlyEggEntity egg = near(FlyEggEntity.class, 1000, 0).get(0);
        assertTrue(egg.method_5707(her.method_19538()) < 1);
        out = s.run("tick 600");
        assertTrue(out.contains("egg_hatch"), out);
        assertTrue(near(FlyEggEntity.class, 1000, 0).isEmpty());
        ConnectomeFlyEntity baby = near(ConnectomeFlyEntity.class, 1000, 0).stream().filter(ConnectomeFlyEntity::isBabyFly).findFirst().orElseThrow();
        int g = baby.getGrowth();
        s.run("tick 20");
        assertTrue(baby.getGrowth() > g, "she grows");
        // A male hatchling shows the MaleCNS brain in his HUD, while a female must have her own
        // brain and not "brain none".
        if (baby.isMale()) assertTrue(baby.getHud().contains("MaleCNS"), baby.getHud());
        else assertFalse(baby.debugState().contains("brain none"), "her own brain: " + baby.debugState());
        // Setting growth one short of ADULT means a single tick should make her an adult.
        baby.setGrowth(ConnectomeFlyEntity.ADULT - 1);
        s.run("tick 1");
        assertFalse(baby.isBabyFly(), "grown up");
    }

    /** Without her brain a timer stands in for her pC1 yes, so the ticks alone decide when she accepts. */
    @Test
    void mateSpawnsTheMaleWhoSingsThenSheMatesLaysAndMateStartsItOver() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            String out = s.run("tp 2000 0 0", "/flylab mate", "tick 20");
            assertTrue(out.contains("a MALE fly spawned") && out.contains("courtship reset"), out);
            ConnectomeFlyEntity he = fly(2000, 0, true), her = fly(2000, 0, false);
            // Bit 0x40 of animFlags is the one-winged song that every courtship check here waits
            // on.
            assertTrue((he.animFlags() & 0x40) != 0, "he sings with one wing");
            assertTrue(he.getHud().contains("MaleCNS courtship"), he.getHud());
            assertTrue(her.getHud().contains("court=song heard"), her.getHud());
            // after 10 s of song and 10 s of mating; a flight of her own under the open sky makes him catch up first
            assertTrue(s.until(1500, 10, () -> !near(FlyEggEntity.class, 2000, 0).isEmpty()), "she lays: " + her.getHud());
            s.run("tick 20");
            assertTrue(her.getHud().contains("court=mated"), her.getHud());
            // After mating, his song bit clears, and a second /flylab mate must set it again.
            assertEquals(0, he.animFlags() & 0x40, "she has mated: he no longer sings to her");
            s.run("/flylab mate");
            assertTrue(s.until(600, 5, () -> (he.animFlags() & 0x40) != 0), "mate starts it over: " + he.debugState());
        });
    }

    @Test
    void courtshipBoxButtonPlacesTheCoupleAndHeFollowsAndSings() throws Exception {
        HostSession s = HostSession.fresh();
        HostSession.withoutBrains(() -> {
            String out = s.run("tp 3000 0 0", "/flylab arena courtship", "tick 1");
            assertTrue(out.contains("COURTSHIP built ahead of you"), out);
            var a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals("courtship")).findFirst().get();
            // The used block sits one past the box's low z edge, two above its floor and one past
            // its centre in x, and using it places the couple inside.
            out = s.run("use " + ((a.x0() + a.x1()) / 2 + 1) + " " + (a.y0() + 2) + " " + (a.z0() - 1));
            assertTrue(out.contains("COURTSHIP: she is inside"), out);
            // The box is built ahead of the player, so the couple is looked up around z 9 and not
            // at the teleport point.
            assertEquals(2, near(ConnectomeFlyEntity.class, 3000, 9).size());
            ConnectomeFlyEntity he = fly(3000, 9, true), her = fly(3000, 9, false);
            // He starts more than 4 blocks from her and must close to under 2.6 while he sings,
            // which shows he followed her.
            assertTrue(he.method_5739(her) > 4, "placed apart");
            assertTrue(s.until(400, 1, () -> (he.animFlags() & 0x40) != 0), "he sings: " + he.debugState());
            assertTrue(he.method_5739(her) < 2.6, "beside her: he followed her");
        });
    }

    @Test
    void eggsAgeKeepStateOnReloadInfertileVanishAndAHitSquashes() throws Exception {
        HostSession s = HostSession.fresh();
        var w = s.host.world;
        FlyEggEntity dud = ConnectomeFlyMod.FLY_EGG.method_5883(w);
        dud.setFertile(false);
        dud.method_5808(4000, 0, 0, 0, 0);
        w.method_8649(dud);
        // The reload happens at age 300 and must keep both the age and the infertile flag; 300
        // more ticks then reach 600, when the egg is gone without hatching any fly.
        s.run("tick 300", "reload");
        List<FlyEggEntity> eggs = near(FlyEggEntity.class, 4000, 0);
        assertEquals(1, eggs.size());
        assertEquals(300, eggs.get(0).getEggAge(), "age kept");
        s.run("tick 300");
        assertTrue(near(FlyEggEntity.class, 4000, 0).isEmpty(), "the egg is gone at 600 ticks");
        assertTrue(near(ConnectomeFlyEntity.class, 4000, 0).isEmpty(), "kept infertile on reload, it hatched nothing");
        FlyEggEntity hit = ConnectomeFlyMod.FLY_EGG.method_5883(w);
        hit.method_5808(4100, 0, 0, 0, 0);
        w.method_8649(hit);
        // Teleporting to the egg's block centre before attacking puts the egg in reach, and one
        // hit must break it and leave it dead.
        String out = s.run("tp 4100.5 0 0.5", "attack", "tick 1");
        assertTrue(out.contains("egg_break"), out);
        assertFalse(hit.method_5805());
    }
}
