package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyMind.Kind;
import io.bravefen.connectomefly.entity.Taxis;
import io.bravefen.connectomefly.lab.ArenaBuilder;

import org.junit.jupiter.api.Test;

/** J6 and the taste, smell, hunger, lure, heat, water, cold, wind, light, mould, bitter, co2, damp, dry and weather boxes. */
class SensesTest {
    private static int next = 2000;
    private final HostSession s;
    private ArenaBuilder.Arena a;

    SensesTest() throws Exception {
        s = HostSession.get();
    }

    /** Builds the box far from the others and returns her; cx, cz are its centre. */
    private ConnectomeFlyEntity box(String id) throws Exception {
        next += 200;
        s.run("weather clear", "tp " + next + " 0 " + next, "/flylab arena " + id);
        a = ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals(id)).reduce((x, y) -> y).get();
        return fly();
    }

    private ConnectomeFlyEntity fly() {
        return s.host.world.method_18023(ConnectomeFlyMod.CONNECTOME_FLY, s.host.player.method_5829().method_1014(12), e -> e.method_5805())
                .stream().findFirst().get();
    }

    private double cx() { return (a.x0() + a.x1()) / 2 + 0.5; }
    private double cz() { return (a.z0() + a.z1()) / 2 + 0.5; }

    /** Her horizontal distance to the block (dx, dz) from the box centre. */
    private double dist(ConnectomeFlyEntity f, double dx, double dz) {
        return Math.hypot(f.method_23317() - cx() - dx, f.method_23321() - cz() - dz);
    }

    /** Ticks in steps of 20 until the test holds, at most n ticks. */
    private boolean within(int n, java.util.function.BooleanSupplier t) throws Exception {
        for (int i = 0; i < n; i += 20) {
            if (t.getAsBoolean()) return true;
            s.run("tick 20");
        }
        return t.getAsBoolean();
    }

    @Test
    void hungryAndThirstyCommandsMakeHerEatAndDrink() throws Exception {
        ConnectomeFlyEntity f = box("hunger");
        assertTrue(within(1200, () -> f.getHunger() > 12), "she eats in the hunger box");
        assertTrue(f.getHud().contains("sat=IPCs firing"), f.getHud());
        s.run("/flylab hungry");
        assertTrue(within(1200, () -> f.getHunger() > 12), "made hungry again, she eats again");
        ConnectomeFlyEntity d = box("damp");
        assertTrue(within(1200, () -> d.getThirst() < 8), "she drinks at the mud");
        assertTrue(s.run("/flylab thirsty").contains("thirsty"));
        assertTrue(within(200, () -> d.getThirst() < 8), "thirsty again at the mud, she drinks again");
    }

    @Test
    void tasteBitterAndHandFeeding() throws Exception {
        ConnectomeFlyEntity f = box("taste");
        assertTrue(within(1200, () -> f.getHunger() > 12 && f.getHud().contains("taste=sugar")), f.getHud());
        ConnectomeFlyEntity b = box("bitter");
        assertTrue(within(1200, () -> b.getSpeech().startsWith("Bitter")), b.getHud());
        s.run("tick 300");
        assertTrue(b.getHunger() < 7 && dist(b, 0, 3) > 3, "refuses and leaves: " + b.debugState());
        s.run("tp " + b.method_23317() + " 0 " + (b.method_23321() + 1), "hold minecraft:potion", "useon", "tick 5");
        assertTrue(b.getThirst() < 0.1 && b.getHud().contains("water"), b.getHud());
        s.run("hold minecraft:sweet_berries", "useon", "tick 5");
        assertTrue(b.getHunger() > 12 && b.getHud().contains("sat=IPCs firing"), b.getHud());
    }

    @Test
    void smellDrawsHerRoundSmokeButNotIntoMould() throws Exception {
        for (String id : new String[]{"smell", "co2"}) {
            ConnectomeFlyEntity f = box(id);
            assertTrue(within(1500, () -> f.getHunger() > 12), id + ": she eats " + f.debugState());
        }
        ConnectomeFlyEntity m = box("mould");
        s.run("tick 800");
        assertTrue(m.getHunger() < 7 && dist(m, 3, 3) > 2.5, "stays out of the mould: " + m.debugState());
        ConnectomeFlyEntity l = box("lure");
        s.run("tp " + (cx() + 4) + " 0 " + (cz() + 4), "hold minecraft:poppy");
        assertTrue(within(800, () -> l.method_5739(s.host.player) < 2.5), "follows the flower: " + l.debugState());
    }

    @Test
    void heatWaterColdAndDryPushHerAway() throws Exception {
        double[][] near = {{3, 0.5}, {1.5, -0.5}, {0, 2}, {3, 0}};
        double[][] src = {{3, 3}, {1.5, 1.5}, {2, 2}, {3, 0}};
        String[] ids = {"heat", "water", "cold", "dry"};
        for (int i = 0; i < ids.length; i++) {
            ConnectomeFlyEntity f = box(ids[i]);
            f.method_5808(cx() + near[i][0], a.y0() + 1, cz() + near[i][1], 0, 0);
            double d0 = dist(f, src[i][0], src[i][1]);
            s.run("tick 300");
            assertTrue(dist(f, src[i][0], src[i][1]) > d0 + 1.5, ids[i] + ": she backs off " + f.debugState());
            if (i == 3) assertTrue(f.method_23317() < cx() + 1, "off the sand half");
        }
    }

    @Test
    void lightWindAndRainDrawHer() throws Exception {
        ConnectomeFlyEntity l = box("light");
        assertTrue(within(1000, () -> dist(l, 5, 0) < 3), "at the glowstone: " + l.debugState());
        ConnectomeFlyEntity w = box("wind");
        s.host.world.method_8501(new net.minecraft.class_2338((int) cx() + 1, a.y0() + 1, (int) cz() + 2), net.minecraft.class_2246.field_10183.method_9564());
        assertTrue(within(1000, () -> dist(w, -5, 0) < 3.2), "up to the fan: " + w.debugState());
        assertEquals(90, net.minecraft.class_3532.method_15393(w.method_36454()), 30, "faces the fan");
        assertTrue(w.getHud().contains("wind") && !w.getHud().contains("olf_food"), "the box leaves only wind live: " + w.getHud());
        ConnectomeFlyEntity r = box("weather");
        s.run("weather rain");
        assertTrue(within(1000, () -> !s.host.world.method_8311(r.method_24515())), "under the roof: " + r.debugState());
        s.run("weather clear");
    }

    @Test
    void signsBoxFilterAndThresholds() {
        for (Kind k : new Kind[]{Kind.FOOD, Kind.LURE, Kind.LIGHT, Kind.FAN}) assertEquals(1, Taxis.sign(k, "", false, false), k.name());
        for (Kind k : new Kind[]{Kind.LAVA, Kind.POND, Kind.SNOW, Kind.CO2, Kind.GEOSMIN}) assertEquals(-1, Taxis.sign(k, "", false, false), k.name());
        assertEquals(-1, Taxis.sign(Kind.DRY, "dry", false, false));
        assertEquals(0, Taxis.sign(Kind.DRY, "damp", false, false));
        assertEquals(0, Taxis.sign(Kind.DAMP, "", false, false));
        assertEquals(1, Taxis.sign(Kind.DAMP, "", true, false));
        assertEquals(1, Taxis.sign(Kind.BITTER, "", false, false));
        assertEquals(-1, Taxis.sign(Kind.BITTER, "", false, true));
        assertTrue(Taxis.weight(Kind.FOOD, 1, 0.5f, 14, false) > Taxis.weight(Kind.FOOD, 1, 0.5f, 18, false));
        assertEquals(0f, Taxis.weight(Kind.FOOD, 1, 0.5f, 10, true));
        assertTrue(Taxis.weight(Kind.GEOSMIN, -1, 0.8f, 0, false) > Taxis.weight(Kind.FOOD, 1, 0.8f, 0, false));
        assertTrue(Taxis.eats(16, 0) && !Taxis.eats(16.1f, 0) && !Taxis.eats(10, 5));
        assertTrue(Taxis.drinks(8) && !Taxis.drinks(7.9f));
    }
}
