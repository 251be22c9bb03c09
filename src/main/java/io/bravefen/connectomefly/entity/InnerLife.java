package io.bravefen.connectomefly.entity;

import io.bravefen.connectomefly.neural.WholeBrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * A female's inner life beyond the senses: food memory after pain, rivals and company at food,
 * sleep and the clock, the way home by her compass, what her eyes noticed, and the optomotor turn.
 * She feeds the matching bus channels to her brain and reads its output populations for the HUD.
 */
final class InnerLife {
    /** A punished food is avoided for this long (15 minutes of game time). */
    static final long MEMORY_TICKS = 18000;
    /** Hunger (her food level) at or below which she is really hungry and fights a rival at the food; ticks the loser backs off. */
    static final float HUNGRY = 8f;
    static final int BACKOFF_TICKS = 60;
    /** Ticks of night over which her sleep pressure (the bus's sleep_drive) rises to full. */
    static final int SLEEP_TICKS = 1200;
    /** How far two hungry females may stand apart at one food and still be rivals (blocks). */
    static final double RIVAL_RANGE = 2.5;

    private final ConnectomeFlyEntity fly;
    /** Food kind to the world time she was hurt at it. */
    private final Map<class_2248, Long> punished = new HashMap<>();
    private int painTicks, tactileTicks;
    private float pressure, r5, lnv;
    private boolean asleep;
    private int backoff, lungeCooldown;
    private class_243 backoffFrom;
    private String social = "", see = "";
    private int seeTicks;
    private boolean seeRight, seeFly;
    private float seeLeftNow, seeRightNow;
    private final Map<Integer, class_243> lastSeen = new HashMap<>();
    private List<class_2338> foods;
    /** Navigation: 0 rest at home, 1 outing, 2 on the way back; the step count (path from home). */
    private int navPhase = 2, navTicks;
    private double pathX, pathZ;
    private class_243 lastPos;
    private float yawBefore;

    InnerLife(ConnectomeFlyEntity fly) {
        this.fly = fly;
    }

    // ---- memory and pain ----

    /** She was hurt: a prick or a hit at a food punishes that food kind; pain (and touch, for a hit) reach PPL1. */
    void hurt(class_1282 source) {
        painTicks = 30;
        if (source.method_5529() != null) tactileTicks = 30;
        class_2338 food = nearestFood(false);
        if (food != null && fly.method_5707(class_243.method_24955(food)) <= 9) punished.put(world().method_8320(food).method_26204(), world().method_8510());
        if (source.method_5529() != null) return;
        backoff = 30;
        backoffFrom = fly.method_19538().method_1031(-Math.sin(Math.toRadians(fly.method_36454())), 0, Math.cos(Math.toRadians(fly.method_36454())));
    }

    /** How strongly she still avoids that food kind: 1 just punished, 0 forgotten (after ~15 minutes). */
    float aversion(class_2248 food) {
        Long t = punished.get(food);
        if (t == null) return 0f;
        return Math.max(0f, 1f - (float) (world().method_8510() - t) / MEMORY_TICKS);
    }

    boolean avoidsFood(class_2338 pos) {
        return aversion(world().method_8320(pos).method_26204()) > 0f;
    }

    /** The nearest food block within her range (looked for every 10 ticks); with skipAvoided, the nearest she does not avoid. */
    private class_2338 nearestFood(boolean skipAvoided) {
        class_3218 w = world();
        if (foods == null || fly.field_6012 % 10 == 1) {
            foods = new ArrayList<>();
            class_2338 at = fly.method_24515();
            if (fly.mind.live().contains(FlyMind.Kind.FOOD))
                for (int dx = -FlyMind.RANGE; dx <= FlyMind.RANGE; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dz = -FlyMind.RANGE; dz <= FlyMind.RANGE; dz++) {
                            class_2338 p = at.method_10069(dx, dy, dz);
                            if (FlyMind.kindOf(w, p, w.method_8320(p)) == FlyMind.Kind.FOOD) foods.add(p);
                        }
        }
        class_2338 best = null;
        for (class_2338 p : foods)
            if (!(skipAvoided && avoidsFood(p)) && (best == null
                    || fly.method_5707(class_243.method_24955(p)) < fly.method_5707(class_243.method_24955(best)))) best = p;
        return best;
    }

    private static String foodName(class_2248 b) {
        return b == class_2246.field_10183 ? "cake" : b == class_2246.field_10545 ? "melon" : b == class_2246.field_21211 ? "honey" : "berries";
    }

    // ---- each tick ----

    /** Her own channels onto the bus, before the brain gets it. */
    Map<String, Float> channels(Map<String, Float> in) {
        Map<String, Float> bus = new LinkedHashMap<>(in);
        yawBefore = fly.method_36454();
        if (painTicks > 0) { painTicks--; bus.merge("pain", 1f, Math::max); }
        if (tactileTicks > 0) { tactileTicks--; bus.merge("tactile", 1f, Math::max); }
        long tod = Math.floorMod(world().method_8532(), 24000L);
        boolean night = tod >= 13000 && tod < 23000;
        pressure = night ? Math.min(1f, pressure + 1f / SLEEP_TICKS) : Math.max(0f, pressure - 0.01f);
        bus.put("sleep_drive", pressure);
        // she sleeps while her R5 cells out-fire her l-LNv cells (each rate smoothed over about half a second)
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        WholeBrain.Data d = fly.brain == null ? null : fly.brain.dataOrNull();
        r5 += ((l == null ? 0f : rate(l, d, "r5")) - r5) * 0.1f;
        lnv += ((l == null ? 0f : rate(l, d, "lnv")) - lnv) * 0.1f;
        asleep = l != null && r5 > lnv + 0.005f;
        bus.merge("clock", clock(tod), Math::max);
        ConnectomeFlyEntity other = nearestFly();
        if (other != null) bus.merge("pheromone", (float) Math.max(0, 1 - fly.method_5739(other) / (FlyMind.RANGE + 1)), Math::max);
        look();
        if (seeLeftNow > 0) bus.merge("vision_left", seeLeftNow, Math::max);
        if (seeRightNow > 0) bus.merge("vision_right", seeRightNow, Math::max);
        double omega = drumOmega();
        if (omega != 0) bus.put(omega > 0 ? "motion_right" : "motion_left", (float) Math.min(1, Math.abs(omega) / 90));
        return bus;
    }

    /** What she does beyond the brain's walk: sleep, back off or lunge, avoid a punished food, go home, drift to company;
     *  in a turning drum her left HS cells turn her. */
    void act() {
        fly.setFlags((fly.animFlags() & ~0x04) | (asleep ? 0x04 : 0));
        integratePath();
        if (asleep) {
            fly.method_36456(yawBefore);
            fly.field_6283 = fly.field_6241 = yawBefore;
            fly.method_18800(0, fly.method_18798().field_1351, 0);
            fly.doing = "[brain] asleep (R5 over l-LNv)";
            return;
        }
        if (lungeCooldown > 0) lungeCooldown--;
        if (backoff > 0) {
            backoff--;
            fly.method_36456(yawBefore);   // backing off, not the taxis toward the food, turns her
            steer(backoffFrom, ConnectomeFlyEntity.WALK_SPEED, true);
            fly.doing = "[model] backing off";
        } else if (lungeCooldown > 60) {
            fly.doing = "[brain] lunges at a rival";
        } else if (!rival() && !avoidPunished() && !navigate()) {
            company();
        }
        double omega = drumOmega(), hs = hsTurn();
        if (omega != 0 && hs > 0) {
            float yaw = fly.method_36454() + (float) (Math.signum(omega) * hs);
            fly.method_36456(yaw);
            fly.field_6283 = fly.field_6241 = yaw;
        }
        float peak = clock(Math.floorMod(world().method_8532(), 24000L));
        if (peak > 0.5f) {
            class_243 v = fly.method_18798();
            fly.method_18800(v.field_1352 * 1.4, v.field_1351, v.field_1350 * 1.4);
        }
    }

    /** She does not eat while she backs off, nor, while she has a brain or one is free, while a rival at the food is still to be settled by a lunge. */
    boolean contested() {
        if (backoff > 0) return true;
        if (fly.isMale() || fly.getHunger() > HUNGRY || lungeCooldown > 0
                || (fly.brain == null && WholeBrain.running() >= ConnectomeFlyEntity.maxBrains)) return false;
        return !world().method_8390(ConnectomeFlyEntity.class, fly.method_5829().method_1014(RIVAL_RANGE),
                o -> o != fly && o.method_5805() && !o.isMale() && o.getHunger() <= HUNGRY && o.inner.backoff == 0).isEmpty();
    }

    /** Hungry at a food with another hungry female close by: when her pC1d/e and DNa11/DNp37 fire she lunges and shoves,
     *  the other backs off. */
    private boolean rival() {
        if (fly.isMale() || fly.isBabyFly() || fly.getHunger() > HUNGRY) { social = ""; return false; }
        class_2338 food = nearestFood(true);
        if (food == null || fly.method_5707(class_243.method_24955(food)) > 4) return false;
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        WholeBrain.Data d = fly.brain == null ? null : fly.brain.dataOrNull();
        boolean lunge = l != null && firing(l, d, "pc1de") && firing(l, d, "aggr_dn");
        for (ConnectomeFlyEntity o : world().method_8390(ConnectomeFlyEntity.class, fly.method_5829().method_1014(RIVAL_RANGE),
                o -> o != fly && o.method_5805() && !o.isMale() && o.getHunger() <= HUNGRY && o.inner.backoff == 0)) {
            if (!lunge || lungeCooldown > 0) continue;
            lungeCooldown = 80;
            double dx = o.method_23317() - fly.method_23317(), dz = o.method_23321() - fly.method_23321(), n = Math.max(0.1, Math.hypot(dx, dz));
            steer(o.method_19538(), 0.15, false);
            o.method_18800(dx / n * 0.4, o.method_18798().field_1351, dz / n * 0.4);
            o.inner.backoff = BACKOFF_TICKS;
            o.inner.backoffFrom = class_243.method_24955(food);
            o.inner.social = "rival #" + fly.method_5628() + " shoved her: backing off [model]";
            social = "rival #" + o.method_5628() + ": lunge and shove (pC1d/e -> DNa11/DNp37)";
            fly.doing = "[brain] lunges at a rival";
            return true;
        }
        return false;
    }

    /** A punished food near: she heads for another food, or keeps away from it. */
    private boolean avoidPunished() {
        class_2338 bad = nearestFood(false);
        if (bad == null || !avoidsFood(bad)) return false;
        class_2338 good = nearestFood(true);
        if (good != null && Taxis.eats(fly.getHunger(), 0)) {
            if (fly.method_5707(class_243.method_24955(good)) > 1.5) steer(class_243.method_24955(good), ConnectomeFlyEntity.WALK_SPEED, false);
            fly.doing = "[model] avoids the " + foodName(world().method_8320(bad).method_26204()) + ", goes to the " + foodName(world().method_8320(good).method_26204());
            return true;
        }
        if (fly.method_5707(class_243.method_24955(bad)) > 9) return false;
        steer(class_243.method_24955(bad), ConnectomeFlyEntity.WALK_SPEED, true);
        fly.doing = "[model] avoids the " + foodName(world().method_8320(bad).method_26204()) + " smell";
        return true;
    }

    /** Company: with no fly close by, she drifts toward the nearest one (pheromone). */
    private void company() {
        ConnectomeFlyEntity o = fly.isMale() ? null : nearestFly();
        if (o == null) { if (social.startsWith("rival") && backoff == 0) social = ""; return; }
        double d = fly.method_5739(o);
        social = String.format(Locale.ROOT, "%s #%d at %.1f blocks (pheromone)", d < 2.5 ? "side by side with" : "drifts toward", o.method_5628(), d);
        if (d > 2.5) steer(o.method_19538(), ConnectomeFlyEntity.WALK_SPEED * 0.5, false);
    }

    private ConnectomeFlyEntity nearestFly() {
        ConnectomeFlyEntity best = null;
        for (ConnectomeFlyEntity o : world().method_8390(ConnectomeFlyEntity.class, fly.method_5829().method_1014(FlyMind.RANGE),
                o -> o != fly && o.method_5805() && !o.isBabyFly() && !o.isMale()))
            if (best == null || fly.method_5858(o) < fly.method_5858(best)) best = o;
        return best;
    }

    // ---- navigation ----

    /** Her heading: the EPG bump when the brain has one close to her yaw, else her yaw (which drives it). */
    private double heading() {
        double yaw = Math.toRadians(class_3532.method_15393(fly.method_36454()));
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        if (l == null || Float.isNaN(l.compassAngle) || l.compassAmp < 0.2f) return yaw;
        double diff = Math.atan2(Math.sin(l.compassAngle - yaw), Math.cos(l.compassAngle - yaw));
        return Math.abs(diff) < Math.PI / 3 ? l.compassAngle : yaw;
    }

    /** Each step is counted along her compass heading. */
    private void integratePath() {
        class_243 p = fly.method_19538();
        if (lastPos != null) {
            double step = Math.hypot(p.field_1352 - lastPos.field_1352, p.field_1350 - lastPos.field_1350), h = heading();
            if (step < 1) { pathX += -Math.sin(h) * step; pathZ += Math.cos(h) * step; }
        }
        lastPos = p;
    }

    /** With the home leaf near: rest on it, walk off, then back along her counted path; the leaf itself for the last steps. */
    private boolean navigate() {
        FlyMind.Source home = fly.mind.source(FlyMind.Kind.HOME);
        if (home == null) return false;
        double d = Math.hypot(home.pos().field_1352 - fly.method_23317(), home.pos().field_1350 - fly.method_23321());
        if (navPhase == 2 && d < 1.6) { navPhase = 0; navTicks = 100; pathX = pathZ = 0; }
        if (navPhase == 0) {
            fly.method_18800(0, fly.method_18798().field_1351, 0);
            fly.doing = "[model] rests on the home leaf";
            if (--navTicks <= 0) { navPhase = 1; navTicks = 160; }
        } else if (navPhase == 1) {
            double r = Math.toRadians(fly.method_36454());
            fly.method_18800(-Math.sin(r) * ConnectomeFlyEntity.WALK_SPEED, fly.method_18798().field_1351, Math.cos(r) * ConnectomeFlyEntity.WALK_SPEED);
            fly.doing = "[model] on an outing";
            if (--navTicks <= 0) navPhase = 2;
        } else if (d < 3) {
            steer(home.pos(), ConnectomeFlyEntity.WALK_SPEED, false);
            fly.doing = "[model] sees the leaf";
        } else {
            steer(fly.method_19538().method_1031(-pathX, 0, -pathZ), ConnectomeFlyEntity.WALK_SPEED, false);
            fly.doing = "[model] homes by counting steps";
        }
        return true;
    }

    // ---- vision ----

    /** A player or fly moving within 12 blocks and outside her rear blind cone: which eye saw it. */
    private void look() {
        seeLeftNow = seeRightNow = 0;
        if (seeTicks > 0) seeTicks--;
        double yaw = Math.toRadians(fly.method_36454());
        Map<Integer, class_243> now = new HashMap<>();
        for (class_1297 e : world().method_8390(class_1297.class, fly.method_5829().method_1014(12),
                e -> e != fly && e.method_5805() && (e instanceof class_1657 || e instanceof ConnectomeFlyEntity))) {
            class_243 p = e.method_19538(), was = lastSeen.get(e.method_5628());
            now.put(e.method_5628(), p);
            if (was == null || Math.hypot(p.field_1352 - was.field_1352, p.field_1350 - was.field_1350) < 0.03) continue;
            double dx = p.field_1352 - fly.method_23317(), dz = p.field_1350 - fly.method_23321(), d = Math.hypot(dx, dz);
            double fwd = (-Math.sin(yaw) * dx + Math.cos(yaw) * dz) / Math.max(d, 1e-6);
            if (fwd < Math.cos(Math.toRadians(150))) continue;
            boolean right = (-Math.cos(yaw) * dx - Math.sin(yaw) * dz) > 0;
            float s = (float) Math.max(0.1, 1 - d / 13);
            if (right) seeRightNow = Math.max(seeRightNow, s); else seeLeftNow = Math.max(seeLeftNow, s);
            seeRight = right;
            seeFly = e instanceof ConnectomeFlyEntity;
            see = String.format(Locale.ROOT, "%s %s eye: %s passing at %.0f blocks", seeFly ? "LC10a" : "LC11", right ? "right" : "left",
                    seeFly ? "a fly" : "a player", d);
            seeTicks = 40;
        }
        lastSeen.clear();
        lastSeen.putAll(now);
    }

    // ---- sleep, clock, drum ----

    /** Her activity clock: 1 at dawn (s-LNv) and dusk (LNd), falling off over 1500 ticks. */
    static float clock(long tod) {
        long dawn = Math.min(tod, 24000 - tod), dusk = Math.abs(tod - 12250);
        return (float) Math.max(0, 1 - Math.min(dawn, dusk) / 1500.0);
    }

    /** Her optomotor turn (degrees a tick) from her left HS cells alone: while they fire above their base, by their rate;
     *  else 0. (The synthetic brain's left HS cells see the drum either way; she turns the way it turns.) */
    private double hsTurn() {
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        WholeBrain.Data d = fly.brain == null ? null : fly.brain.dataOrNull();
        return l == null || !firing(l, d, "hs_left") ? 0 : ConnectomeFlyEntity.TURN_DEG * Math.min(1, 10 * rate(l, d, "hs_left"));
    }

    /** The drum's turn (deg/s) if she stands inside a turning drum, else 0. */
    private double drumOmega() {
        return inDrum() ? FlyMind.drum[2] : 0;
    }

    private boolean inDrum() {
        double[] d = FlyMind.drum;
        return d != null && Math.hypot(fly.method_23317() - d[0], fly.method_23321() - d[1]) <= d[3];
    }

    // ---- helpers ----

    private class_3218 world() {
        return (class_3218) fly.method_37908();
    }

    /** She turns toward (or away from) a point by at most TURN_DEG a tick and walks at the given speed. */
    private void steer(class_243 to, double speed, boolean away) {
        double dx = to.field_1352 - fly.method_23317(), dz = to.field_1350 - fly.method_23321();
        if (away) { dx = -dx; dz = -dz; }
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float yaw = fly.method_36454() + class_3532.method_15363(class_3532.method_15393(want - fly.method_36454()),
                (float) -ConnectomeFlyEntity.TURN_DEG, (float) ConnectomeFlyEntity.TURN_DEG);
        fly.method_36456(yaw);
        fly.field_6283 = fly.field_6241 = yaw;
        double r = Math.toRadians(yaw);
        fly.method_18800(-Math.sin(r) * speed, fly.method_18798().field_1351, Math.cos(r) * speed);
    }

    static boolean firing(WholeBrain.Loco l, WholeBrain.Data d, String out) {
        int o = d == null ? -1 : d.out(out);
        return o >= 0 && o < l.outRate.length && l.outRate[o] > 0.01f && l.outRate[o] > l.outBase[o] * 1.5f;
    }

    static float rate(WholeBrain.Loco l, WholeBrain.Data d, String out) {
        int o = d == null ? -1 : d.out(out);
        return o >= 0 && o < l.outRate.length ? l.outRate[o] : 0f;
    }

    // ---- readout ----

    /** Her HUD keys: mem, slp, clock, see, opto, social and cmp (the EPG bump, and her count home while she navigates). */
    void readout(StringBuilder sb) {
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        WholeBrain.Data data = fly.brain == null ? null : fly.brain.dataOrNull();
        StringBuilder mem = new StringBuilder();
        punished.forEach((food, t) -> {
            float a = aversion(food);
            if (a > 0) mem.append(mem.length() > 0 ? ", " : "").append(String.format(Locale.ROOT, "%s smell: avoid (%.0f%%)", foodName(food), 100 * a));
        });
        if (mem.length() > 0 && l != null) {
            float[] dop = fly.brain.dopamine();
            mem.insert(0, String.format(Locale.ROOT, "PPL1 %.2f (base %.2f) \u00b7 ", dop[2], dop[3]))
                    .append(String.format(Locale.ROOT, " \u00b7 MBON approach %.2f", l.memApproach));
        } else if (l != null && (l.memAvoid < 0.99f || l.memApproach < 0.99f))
            mem.append(String.format(Locale.ROOT, "MBON avoid %.2f \u00b7 approach %.2f", l.memAvoid, l.memApproach));
        put(sb, "mem", mem.toString());
        String cells = l == null ? " \u00b7 no brain running" : String.format(Locale.ROOT, " \u00b7 R5 %.2f / l-LNv %.2f", r5, lnv);
        put(sb, "slp", (asleep ? "ASLEEP" : "awake") + String.format(Locale.ROOT, ", pressure %.0f%%", 100 * pressure) + cells);
        long tod = Math.floorMod(world().method_8532(), 24000L);
        float c = clock(tod);
        put(sb, "clock", c > 0.5f ? (tod < 6000 || tod > 18000 ? "morning peak (s-LNv)" : "evening peak (LNd)")
                : tod >= 13000 && tod < 23000 ? "night" : "day, quiet");
        if (seeTicks > 0) {
            boolean brainSees = l != null && firing(l, data, (seeFly ? "lc10a_" : "lc11_") + (seeRight ? "right" : "left"));
            put(sb, "see", (brainSees ? "[brain] " : "") + see);
        }
        double omega = drumOmega();
        if (inDrum()) {
            String hs = l == null ? " \u00b7 no brain running" : String.format(Locale.ROOT, " \u00b7 left HS %.2f (base %.2f)",
                    rate(l, data, "hs_left"), l.outBase[data.out("hs_left")]);
            double turnDeg = hsTurn();
            String turn = turnDeg > 0 ? String.format(Locale.ROOT, ": [brain] left HS firing, she turns %s %.1f\u00b0/tick",
                    omega > 0 ? "right" : "left", turnDeg) : ": left HS at rest, no turn";
            put(sb, "opto", (omega == 0 ? "drum still" : String.format(Locale.ROOT, "drum %s %.0f\u00b0/s", omega > 0 ? "clockwise" : "anticlockwise",
                    Math.abs(omega)) + turn) + hs);
        }
        put(sb, "social", social);
        StringBuilder cmp = new StringBuilder();
        if (l != null && !Float.isNaN(l.compassAngle))
            cmp.append(String.format(Locale.ROOT, "EPG bump %.0f\u00b0 (%.2f)", Math.toDegrees(l.compassAngle), l.compassAmp));
        if (fly.mind.source(FlyMind.Kind.HOME) != null)
            cmp.append(cmp.length() > 0 ? " \u00b7 " : "").append(String.format(Locale.ROOT, "heading %.0f\u00b0 \u00b7 home %.1f blocks back (%s)",
                    Math.toDegrees(heading()), Math.hypot(pathX, pathZ), navPhase == 0 ? "resting" : navPhase == 1 ? "outing" : "returning"));
        put(sb, "cmp", cmp.toString());
    }

    private static void put(StringBuilder sb, String key, String value) {
        if (!value.isEmpty()) sb.append(key).append('=').append(value.replace(';', ',')).append(';');
    }
}
