package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyEggEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J11 lay, J12 mate, J22 eggs and the courtship box, played from the host; then the rules they rest on. */
class CourtshipEggTest {

    private static <T> List<T> near(Class<T> c, double x, double z) throws Exception {
        return HostSession.get().host.world.entities().stream()
                .filter(e -> c.isInstance(e) && e.method_5805() && Math.hypot(e.method_23317() - x, e.method_23321() - z) < 40)
                .map(c::cast).toList();
    }

    private static ConnectomeFlyEntity fly(double x, double z, boolean male) throws Exception {
        return near(ConnectomeFlyEntity.class, x, z).stream().filter(f -> f.isMale() == male && !f.isBabyFly()).findFirst().orElseThrow();
    }

    /** Ticks until some egg lies near (x, z), at most max ticks; returns it or null. */
    private static FlyEggEntity waitEgg(double x, double z, int max) throws Exception {
        for (int t = 0; t < max; t += 10) {
            List<FlyEggEntity> eggs = near(FlyEggEntity.class, x, z);
            if (!eggs.isEmpty()) return eggs.get(0);
            HostSession.get().run("tick 10");
        }
        return null;
    }

    @Test
    void layGivesAnEggThatHatches() throws Exception {
        HostSession s = HostSession.get();
        String out = s.run("tp 1000 0 0", "/flylab spawn female", "tick 5", "/flylab lay", "tick 1");
        assertTrue(out.contains("egg laid: it cracks in 30 s"), out);
        ConnectomeFlyEntity her = fly(1000, 0, false);
        assertTrue(her.getSpeech().contains("lays an egg (forced)"));
        FlyEggEntity egg = near(FlyEggEntity.class, 1000, 0).get(0);
        assertTrue(egg.method_5707(her.method_19538()) < 1);
        out = s.run("tick 600");
        assertTrue(out.contains("egg_hatch"), out);
        assertTrue(near(FlyEggEntity.class, 1000, 0).isEmpty());
        assertTrue(near(ConnectomeFlyEntity.class, 1000, 0).stream().anyMatch(ConnectomeFlyEntity::isBabyFly));
    }

    @Test
    void mateSpawnsTheMaleWhoSingsThenSheMatesAndLaysAFertileEgg() throws Exception {
        HostSession s = HostSession.get();
        String out = s.run("tp 2000 0 0", "/flylab mate", "tick 20");
        assertTrue(out.contains("a MALE fly spawned") && out.contains("courtship reset"), out);
        ConnectomeFlyEntity he = fly(2000, 0, true), her = fly(2000, 0, false);
        assertTrue((he.animFlags() & 0x40) != 0, "he sings with one wing");
        assertTrue(he.getHud().contains("doing=MaleCNS courtship"), he.getHud());
        assertTrue(her.getHud().contains("court=song heard"), her.getHud());
        FlyEggEntity egg = waitEgg(2000, 0, 3000);
        assertNotNull(egg, "she lays after song and mating");
        assertTrue(her.getHud().contains("court=mated"), her.getHud());
        assertTrue(s.run("tick 600").contains("egg_hatch"), "the egg from mating is fertile");
    }

    @Test
    void courtshipBoxAndItsButtonPlaceTheCouple() throws Exception {
        HostSession s = HostSession.get();
        String out = s.run("tp 3000 0 0", "/flylab arena courtship", "tick 1");
        assertTrue(out.contains("COURTSHIP built ahead of you"), out);
        var a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals("courtship")).findFirst().get();
        out = s.run("use " + ((a.x0() + a.x1()) / 2 + 1) + " " + (a.y0() + 2) + " " + (a.z0() - 1), "tick 200");
        assertTrue(out.contains("COURTSHIP: she is inside"), out);
        ConnectomeFlyEntity he = fly(3000, 9, true), her = fly(3000, 9, false);
        assertEquals(2, near(ConnectomeFlyEntity.class, 3000, 9).size());
        assertTrue(he.method_5739(her) < 3, "he followed her");
        assertTrue((he.animFlags() & 0x40) != 0 || her.getHud().contains("court=accepted"), her.getHud());
    }

    @Test
    void eggsAgeKeepStateOnReloadInfertileVanishAndAHitSquashes() throws Exception {
        HostSession s = HostSession.get();
        var w = s.host.world;
        FlyEggEntity dud = ConnectomeFlyMod.FLY_EGG.method_5883(w), good = ConnectomeFlyMod.FLY_EGG.method_5883(w);
        dud.setFertile(false);
        dud.method_5808(4000, 0, 0, 0, 0);
        good.method_5808(4000, 0, 10, 0, 0);
        w.method_8649(dud);
        w.method_8649(good);
        s.run("tick 300", "reload");
        List<FlyEggEntity> eggs = near(FlyEggEntity.class, 4000, 0);
        assertEquals(2, eggs.size());
        assertTrue(eggs.stream().allMatch(e -> e.getEggAge() == 300), "age kept");
        s.run("tick 300");
        assertTrue(near(FlyEggEntity.class, 4000, 0).isEmpty());
        List<ConnectomeFlyEntity> born = near(ConnectomeFlyEntity.class, 4000, 0);
        assertEquals(1, born.size(), "only the fertile one hatched");
        ConnectomeFlyEntity baby = born.get(0);
        assertTrue(baby.isBabyFly() && Math.abs(baby.method_23321() - 10) < 1);
        int g = baby.getGrowth();
        s.run("tick 20");
        assertTrue(baby.getGrowth() > g, "she grows");
        if (baby.isMale()) assertTrue(baby.getHud().contains("MaleCNS"));
        else assertTrue(baby.getHud().contains("brain="), "her own brain: " + baby.getHud());
        baby.setGrowth(ConnectomeFlyEntity.ADULT - 1);
        s.run("tick 1");
        assertFalse(baby.isBabyFly(), "grown up");
        FlyEggEntity hit = ConnectomeFlyMod.FLY_EGG.method_5883(w);
        hit.method_5808(4100, 0, 0, 0, 0);
        w.method_8649(hit);
        String out = s.run("tp 4100.5 0 0.5", "attack", "tick 1");
        assertTrue(out.contains("egg_break"), out);
        assertFalse(hit.method_5805());
    }

    @Test
    void withoutHerBrainATimerDecidesAndAMatedFemaleIsNotCourtedUntilReset() throws Exception {
        HostSession s = HostSession.get();
        HostSession.withoutBrains(() -> {
            s.run("tp 5000 0 0", "/flylab mate", "tick 1");
            ConnectomeFlyEntity he = fly(5000, 0, true), her = fly(5000, 0, false);
            assertTrue(her.getSpeech().isEmpty());
            assertNotNull(waitEgg(5000, 0, 600), "after 10 s of song and 10 s of mating");
            assertTrue(her.getSpeech().contains("mated"), her.getSpeech());
            s.run("tick 20");
            assertEquals(0, he.animFlags() & 0x40, "she has mated: he no longer sings to her");
            s.run("/flylab mate", "tick 20");
            assertTrue((he.animFlags() & 0x40) != 0, "mate starts it over");
        });
    }
}
