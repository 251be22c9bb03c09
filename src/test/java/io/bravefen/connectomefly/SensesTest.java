/*
 * Builds one arena box per sense with host commands, then ticks the server until the fly inside
 * shows the expected response in her hunger, thirst, place, heading or readout. box teleports the
 * player to a fresh spot and builds there. It keeps that arena in a and returns the fly found
 * around the player, so cx, cz and dist always measure from the box built last. Each test
 * therefore checks a fly before it builds its next box.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs and the hunger, damp, taste, bitter, smell, mould, lure, heat, dry, light, wind and weather boxes. Her taxes
 *  are her model's rules, so these run with no whole brain: nothing here waits on the brain's wall clock. */
class SensesTest {
    /**
     * Static, so it grows across all tests of this class; box adds 200 first, sending the player
     * to 2200, 0, 2200 for the first box and 2400, 0, 2400 for the next.
     */
    private static int next = 2000;
    private HostSession s;
    private ArenaBuilder.Arena a;

    @BeforeEach
    void start() throws Exception {
        s = HostSession.fresh();
        // A static field, so it is set again before each test and before that test's first box
        // command.
        ConnectomeFlyEntity.maxBrains = 0;
    }

    /** Builds the box far from the others and returns her; cx, cz are its centre. */
    private ConnectomeFlyEntity box(String id) throws Exception {
        next += 200;
        s.run("tp " + next + " 0 " + next, "/flylab arena " + id);
        // Keeps the last arena with this id that ArenaBuilder.all lists; get throws if none
        // matches.
        a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals(id)).reduce((x, y) -> y).get();
        // The search is centred on the player's bounding box, which the teleport has just moved to
        // the new box; the first fly found is taken, and get throws if there is none.
        return s.host.world.method_18023(ConnectomeFlyMod.CONNECTOME_FLY, s.host.player.method_5829().method_1014(12), e -> e.method_5805())
                .stream().findFirst().get();
    }

    /**
     * Integer division of the int bounds picks the middle block and + 0.5 its centre: x0 2200 and
     * x1 2210 give 2205.5; an odd span takes the lower middle, so 2200 and 2209 give 2204.5.
     */
    private double cx() { return (a.x0() + a.x1()) / 2 + 0.5; }
    private double cz() { return (a.z0() + a.z1()) / 2 + 0.5; }

    /** Her horizontal distance to the block (dx, dz) from the box centre. */
    private double dist(ConnectomeFlyEntity f, double dx, double dz) {
        return Math.hypot(f.method_23317() - cx() - dx, f.method_23321() - cz() - dz);
    }

    /** Her thirst as her readout gives it (NaN before her first readout). */
    private static float thirst(ConnectomeFlyEntity f) {
        String t = HostSession.field(f.getHud(), "thirst");
        // NaN fails every comparison, so a wait such as thirst(d) < 8 cannot pass before her first
        // readout.
        return t.isEmpty() ? Float.NaN : Float.parseFloat(t);
    }

    @Test
    void hungryAndThirstyCommandsMakeHerEatAndDrink() throws Exception {
        ConnectomeFlyEntity f = box("hunger");
        assertTrue(s.until(1200, 20, () -> f.getHunger() > 12), "she eats in the hunger box");
        assertTrue(s.run("/flylab hungry").contains("She is hungry now"));
        assertEquals(5f, f.getHunger(), 0.01f, "the command sets her hunger");
        assertTrue(s.until(1200, 20, () -> f.getHunger() > 12), "made hungry again, she eats again: " + f.debugState());
        assertTrue(f.getHud().contains("fed, ignores food") && !f.getHud().contains("IPCs firing"), "no brain, no IPCs: " + f.getHud());
        ConnectomeFlyEntity d = box("damp");
        assertTrue(s.until(1200, 20, () -> thirst(d) < 8), "she drinks at the mud");
        d.method_5808(cx() - 4, a.y0() + 1, cz() - 4, 0, 0);   // the far corner from the mud
        assertTrue(s.run("/flylab thirsty", "tick 5").contains("She is thirsty now"));
        assertEquals(17f, thirst(d), 0.05f, "the command sets her thirst");
        assertTrue(s.until(1200, 20, () -> thirst(d) < 8), "she walks back to the mud and drinks: " + d.debugState());
    }

    @Test
    void tasteBitterAndHandFeeding() throws Exception {
        ConnectomeFlyEntity f = box("taste");
        assertTrue(s.until(1200, 20, () -> f.getHunger() > 12 && f.getHud().contains("taste=sugar")), f.getHud());
        ConnectomeFlyEntity b = box("bitter");
        assertTrue(s.until(1200, 20, () -> b.getSpeech().startsWith("Bitter")), b.getHud());
        s.run("tick 300");
        // 300 ticks after the bitter reaction her hunger must still be below 7, and she must be
        // over 3 blocks from the point 3 blocks toward +z of the centre.
        assertTrue(b.getHunger() < 7 && dist(b, 0, 3) > 3, "refuses and leaves: " + b.debugState());
        // thirsty raises her thirst first, so the drink from the potion, used one block toward +z
        // of her, can show as a fall below 6.
        s.run("/flylab thirsty", "tp " + b.method_23317() + " 0 " + (b.method_23321() + 1), "hold minecraft:potion", "useon", "tick 5");
        assertTrue(thirst(b) < 6 && b.getHud().contains("taste=water"), "she drinks from the bottle: " + b.getHud());
        s.run("hold minecraft:sweet_berries", "useon", "tick 5");
        assertTrue(b.getHunger() > 12 && b.getHud().contains("fed, ignores food"), b.getHud());
    }

    @Test
    void smellDrawsHerToTheCakeButNotIntoMouldAndTheFlowerLuresHer() throws Exception {
        ConnectomeFlyEntity f = box("smell");
        assertTrue(s.until(1500, 20, () -> f.getHunger() > 12), "she tracks the odour and eats: " + f.debugState());
        ConnectomeFlyEntity m = box("mould");
        s.run("tick 800");
        assertTrue(m.getHunger() < 7 && dist(m, 3, 3) > 2.5, "stays out of the mould: " + m.debugState());
        ConnectomeFlyEntity l = box("lure");
        s.run("tp " + (cx() + 4) + " 0 " + (cz() + 4), "hold minecraft:poppy");
        assertTrue(s.until(800, 20, () -> l.method_5739(s.host.player) < 2.5), "follows the flower: " + l.debugState());
    }

    @Test
    void heatAndDryGroundPushHerAway() throws Exception {
        ConnectomeFlyEntity f = box("heat");
        f.method_5808(cx() + 3, a.y0() + 1, cz() + 0.5, 0, 0);
        // Placed at dx 0, dz -2.5 from this point, she starts 2.5 away, so after 300 ticks she
        // must be over 4.0 away.
        double d0 = dist(f, 3, 3);
        s.run("tick 300");
        assertTrue(dist(f, 3, 3) > d0 + 1.5, "she backs off the lava: " + f.debugState());
        ConnectomeFlyEntity d = box("dry");
        d.method_5808(cx() + 3, a.y0() + 1, cz(), 0, 0);
        s.run("tick 300");
        // From cx + 3 she must get below cx + 1, at least 2 blocks toward -x.
        assertTrue(d.method_23317() < cx() + 1, "off the sand half: " + d.debugState());
    }

    @Test
    void lightWindAndRainDrawHer() throws Exception {
        ConnectomeFlyEntity l = box("light");
        assertTrue(s.until(1000, 20, () -> dist(l, 5, 0) < 3), "at the glowstone: " + l.debugState());
        ConnectomeFlyEntity w = box("wind");
        assertTrue(s.until(1000, 20, () -> dist(w, -5, 0) < 3.2), "up to the fan: " + w.debugState());
        // method_15393 of her yaw may be up to 30 off 90, so 60 to 120 passes; in Minecraft a yaw
        // of 90 faces -x, the side of the fan point used above.
        assertEquals(90, net.minecraft.class_3532.method_15393(w.method_36454()), 30, "faces the fan");
        assertTrue(s.until(100, 5, () -> w.getHud().contains("doing=[model] toward fan")), w.getHud());
        ConnectomeFlyEntity r = box("weather");
        s.run("weather rain");
        assertTrue(s.until(1000, 20, () -> !s.host.world.method_8311(r.method_24515())), "under the roof: " + r.debugState());
    }
}
