package io.bravefen.connectomefly.entity;

import io.bravefen.connectomefly.ConnectomeFlyMod;
import io.bravefen.connectomefly.lab.LoomStimulus;
import io.bravefen.connectomefly.neural.EscapeBrain;
import io.bravefen.connectomefly.neural.LoomingMath;
import io.bravefen.connectomefly.neural.WholeBrain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Her body's reflexes and flight: the escape circuit on looms and sprinting players, touch (scramble, then
 * groom), hearing (startle, take off), flight with landing on floors, walls and ceilings, and grooming
 * bouts at rest. It owns only its own animation bits (MINE) and leaves the others' flags alone.
 */
final class FlyReflexes {
    static final int FLAP = 0x01, GROOM = 0x02, PREP = 0x10, LAND = 0x20, APPROACH = 0x80, MINE = FLAP | GROOM | PREP | LAND | APPROACH;
    /** Ticks of flight after a take-off, the last APPROACH_TICKS of them the landing approach. */
    static final int FLIGHT = 160, APPROACH_TICKS = 40, LAND_TICKS = 8, PERCH = 200;
    /** A grooming bout lasts GROOM_BOUT ticks and starts after GROOM_EVERY ticks of rest. */
    static final int GROOM_BOUT = 80, GROOM_EVERY = 300, SCRAMBLE = 10, FIRED_SHOW = 20;
    /** In the air her brain's turn counts for this much of its walking turn. */
    static final double FLIGHT_TURN = 0.3;
    /** Hover height above the ground (blocks), half width of a player (blocks), how far she notices threats. */
    static final double HOVER = 1.5, BODY_RADIUS = 0.5, THREAT_RANGE = 12;
    /** One chance in this many per tick, after 5 s at rest, of a take-off of her own under open sky. */
    static final int SKY_TAKEOFF = 1200;

    private final ConnectomeFlyEntity fly;
    private EscapeBrain escape;
    private final Map<Integer, Double> lastTheta = new HashMap<>();
    private int flags, landTicks, perchTicks, groomTicks, restTicks, scrambleTicks;
    private long firedAt = -1000;
    private boolean heard;
    private double vx, vz, baseY;
    String esc = "", air = "";

    FlyReflexes(ConnectomeFlyEntity fly) {
        this.fly = fly;
    }

    /** The threat she sees most, with what the escape circuit needs of it. */
    record Threat(String name, double dist, double theta, double growth, double gain, double side, double awayYaw) {}

    /** One tick: escape, hearing, flight or perch, grooming; then her flags and flight drives. */
    void tick() {
        long age = fly.field_6012;
        Threat t = threat();
        EscapeBrain.Intent in = escape(age, t);
        if (t != null && t.growth() * t.gain() > 0.01) addChannel("loom", (float) Math.min(1, t.growth() * t.gain()));
        hearing();
        boolean airborne = fly.flightTicks > 0;
        if (in.jump && !airborne) jump(t == null ? fly.method_36454() + 180 : t.awayYaw());
        else if (in.fleeing && !airborne && !fly.isPerched()) flee(in, t);
        if (in.speechCategory != null && t != null && !airborne)
            fly.say(in.speechCategory.equals("jump_threat") ? "Whoa, " + t.name() + "! Jump!" : "Away from " + t.name() + "!");
        if (in.jump) firedAt = age;
        esc = t == null ? "no threat \u00b7 TTMn quiet" : String.format(Locale.ROOT, "%s %.1f m \u00b7 loom %.2f/s \u00b7 size %.0f\u00b0 \u00b7 seen %.0f%% \u00b7 LC4 %d DNp01 %d%s",
                t.name(), t.dist(), t.growth(), Math.toDegrees(t.theta()), 100 * t.gain(), in.sensorySpikes, in.dnSpikes,
                age - firedAt < FIRED_SHOW ? " \u00b7 TTMn FIRED" : "");
        flight(in.fleeing);
        fly.setFlags((fly.animFlags() & ~MINE) | flags);
        fly.setNeuroFlight(pack());
    }

    /** The looms growing toward her and the players sprinting at her; the one driving her most. */
    private Threat threat() {
        Threat best = null;
        Map<Integer, Double> seen = new HashMap<>();
        for (LoomStimulus.Loom l : LoomStimulus.activeFor(fly))
            best = pick(best, see(seen, l.id, "the looming shape", new class_243(l.x, l.y, l.z), l.radius, true));
        for (class_1657 p : fly.method_37908().method_8390(class_1657.class, fly.method_5829().method_1014(THREAT_RANGE),
                p -> p.method_5805() && p.method_5624()))
            // a body sprinting at her pushes air she feels from any side, so no blind cone for it
            best = pick(best, see(seen, p.method_5628(), "the player", p.method_19538().method_1031(0, 1, 0), BODY_RADIUS, false));
        lastTheta.clear();
        lastTheta.putAll(seen);
        return best;
    }

    private static Threat pick(Threat a, Threat b) {
        return a == null || b.growth() * b.gain() > a.growth() * a.gain() ? b : a;
    }

    /** Angular size, its growth per second and the visual-field gain of one object of the given radius. */
    private Threat see(Map<Integer, Double> seen, int key, String name, class_243 at, double radius, boolean sight) {
        double dx = at.field_1352 - fly.method_23317(), dy = at.field_1351 - fly.method_23320(), dz = at.field_1350 - fly.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double theta = LoomingMath.angularSize(dist, radius);
        Double prev = lastTheta.get(key);
        seen.put(key, theta);
        double growth = prev == null ? 0 : LoomingMath.translateLooming(prev, theta, 0.05);
        double bearing = Math.toDegrees(Math.atan2(-dx, dz));
        double rel = class_3532.method_15338(bearing - fly.method_36454());
        double gain = sight ? LoomingMath.visualFieldGain(rel) : 1.0;
        return new Threat(name, dist, theta, growth, gain, rel, bearing + 180);
    }

    /** The escape circuit on the threat (seen through her visual-field gain); a quiet tick without one. */
    private EscapeBrain.Intent escape(long age, Threat t) {
        if (escape == null) escape = new EscapeBrain(ConnectomeFlyMod.escapeCircuitData(), ConnectomeFlyMod.steeringCircuitData());
        EscapeBrain.Sensed s = new EscapeBrain.Sensed();
        if (t != null) {
            s.threatFound = true;
            s.threatName = t.name();
            s.threatDist = t.dist();
            s.threatLoom = t.growth();
            s.threatLoomDrive = t.growth() * t.gain();
            s.threatThetaDrive = t.theta() * t.gain();
            s.threatSide = t.side();
        }
        return escape.tick(age, s);
    }

    /** TTMn fired: she leaps up, facing away from the threat, and flies off. */
    private void jump(double awayYaw) {
        face((float) awayYaw);
        groomTicks = 0;
        fly.prepTicks = 0;
        fly.flightTicks = FLIGHT;
        fly.setSurface(class_2350.field_11033);
        baseY = fly.method_23318();
        double r = Math.toRadians(awayYaw);
        vx = -Math.sin(r) * 0.3;
        vz = Math.cos(r) * 0.3;
        fly.method_18800(vx, 0.42, vz);
        fly.doing = "escape: jump (Giant Fiber -> TTMn)";
    }

    /** The flee gate is open: she turns by the steering circuit's turn and runs its step. */
    private void flee(EscapeBrain.Intent in, Threat t) {
        groomTicks = 0;
        face(fly.method_36454() + (float) in.yawDeltaDeg);
        walk(in.stepBlocks);
        fly.doing = "escape: fleeing " + (t == null ? "" : t.name()) + " (DNa01/DNa02)";
    }

    /** A noted sound or a playing jukebox near her (SPEAKER) startles her: she takes off. */
    private void hearing() {
        boolean now = fly.mind.source(FlyMind.Kind.SPEAKER) != null;
        if (now && !heard) {
            fly.say("What was that?!");
            if (fly.isPerched()) letGo();
            else fly.takeOffNow();
        }
        heard = now;
    }

    /** A hit from a player: she scrambles, then grooms. A hurt with no attacker (a prick, a burn): she recoils and takes off. */
    void hit(net.minecraft.class_1297 attacker) {
        if (attacker == null && fly.flightTicks == 0) jump(fly.method_36454() + 180);
        if (!(attacker instanceof class_1657)) return;
        scrambleTicks = SCRAMBLE;
        groomTicks = 0;
        face(fly.method_36454() + 90 + fly.method_6051().method_43048(180));
        fly.say("Hey! Something touched me.");
    }

    /** Crouch, flight, landing approach, perch on a wall or ceiling, or on the ground: scramble, groom, rest. */
    private void flight(boolean fleeing) {
        flags = 0;
        if (fly.prepTicks > 0) {
            flags |= PREP;
            walk(0);
            fly.doing = "take-off: crouch";
            if (--fly.prepTicks == 0) {
                fly.flightTicks = FLIGHT;
                baseY = fly.method_23318();
                fly.method_18800(0, 0.25, 0);
                class_2350 s = fly.surface();
                if (s != null) {   // from a wall she pushes off facing away; from a ceiling she turns from the wall she climbed
                    fly.setSurface(class_2350.field_11033);
                    face(s.method_10164() == 0 ? away(s) : fly.method_36454() + 180);
                    baseY -= HOVER + Math.max(0, s.method_10164());
                    fly.method_18800(-s.method_10148() * 0.25, -s.method_10164() * 0.25, -s.method_10165() * 0.25);
                }
            }
            air = "crouch (prep)";
        } else if (fly.flightTicks > 0) {
            flying();
        } else if (fly.isPerched()) {
            perched();
        } else {
            fly.method_5875(false);
            if (landTicks > 0) { landTicks--; flags |= LAND; }
            air = landTicks > 0 ? "landing" : "on the ground";
            ground(fleeing);
        }
    }

    private void flying() {
        fly.method_5875(true);
        flags |= FLAP;
        air = "take-off";
        if (fly.flightTicks == FLIGHT) { fly.flightTicks--; return; }   // the launch keeps its push
        boolean roaming = fly.flightTicks > APPROACH_TICKS && fly.flightTicks < FLIGHT - 2;
        if (fly.field_5976 && roaming) {   // met a wall: she lands on it
            boolean xStopped = Math.abs(fly.method_23317() - fly.field_6014 - vx) > 1e-4;   // the axis the wall stopped
            perch(xStopped ? (vx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                    : (vz > 0 ? class_2350.field_11035 : class_2350.field_11043));
            return;
        }
        if (fly.field_5992 && !fly.method_24828() && fly.method_18798().field_1351 >= 0 && roaming) {
            perch(class_2350.field_11036);                       // met the roof: she hangs from it
            return;
        }
        if (fly.method_24828() && fly.flightTicks < FLIGHT - 10) { land(); return; }
        if (fly.flightTicks > 1) fly.flightTicks--;
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        double turn = (l != null ? l.turnBias * ConnectomeFlyEntity.TURN_DEG : fly.method_6051().method_43059() * 4) * FLIGHT_TURN;
        face(fly.method_36454() + (float) turn);
        double speed = 0.12 + 0.1 * (l == null ? 0.5 : Math.max(0, Math.min(1, l.walkDrive)));
        double vy;
        if (fly.flightTicks > APPROACH_TICKS) {
            vy = class_3532.method_15350((baseY + HOVER - fly.method_23318()) * 0.1, -0.06, 0.08);
            fly.doing = "[brain] flying: hover and roam";
            air = String.format(Locale.ROOT, "flying \u00b7 %.1f m up", fly.method_23318() - baseY);
        } else {
            flags |= APPROACH;
            vy = -0.06;
            speed *= 0.5;
            fly.doing = "flying: landing approach";
            air = "landing approach";
        }
        double r = Math.toRadians(fly.method_36454());
        vx = -Math.sin(r) * speed;
        vz = Math.cos(r) * speed;
        fly.method_18800(vx, vy, vz);
    }

    private void land() {
        fly.flightTicks = 0;
        fly.method_5875(false);
        fly.setSurface(class_2350.field_11033);
        landTicks = LAND_TICKS;
        restTicks = 0;
        flags |= LAND;
        air = "landing";
    }

    private void perch(class_2350 side) {
        fly.flightTicks = 0;
        fly.setSurface(side);
        perchTicks = PERCH;
        landTicks = LAND_TICKS;
        flags |= LAND;
        fly.method_18800(0, 0, 0);
        air = "landing on the " + (side == class_2350.field_11036 ? "ceiling" : "wall");
    }

    /** On a wall she walks up it, and on the roof she walks along it, clinging; then she lets go and flies. */
    private void perched() {
        fly.method_5875(true);
        if (landTicks > 0) { landTicks--; flags |= LAND; }
        class_2350 s = fly.surface();
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        double step = 0.03 + 0.03 * (l == null ? 0.5 : Math.max(0, Math.min(1, l.walkDrive)));
        if (s == class_2350.field_11036) {
            if (!fly.field_5992 && perchTicks < PERCH - 1) { letGo(); return; }
            class_243 v = fly.method_18798();
            fly.method_18800(v.field_1352 * 0.5, 0.02, v.field_1350 * 0.5);
        } else {
            if (!fly.field_5976 && perchTicks < PERCH - 1) { letGo(); return; }
            if (fly.field_5992) { fly.setSurface(class_2350.field_11036); perchTicks = PERCH; }
            fly.method_18800(s.method_10148() * 0.02, step, s.method_10165() * 0.02);
        }
        fly.doing = "clinging to the " + (fly.surface() == class_2350.field_11036 ? "ceiling" : "wall");
        air = "perched on the " + (fly.surface() == class_2350.field_11036 ? "ceiling" : "wall");
        if (--perchTicks <= 0) letGo();
    }

    /** She leaves the wall (facing away from it) or the ceiling and flies down to the floor. */
    private void letGo() {
        class_2350 s = fly.surface();
        if (s.method_10164() == 0) face(away(s));
        fly.method_18800(-s.method_10148() * 0.1, -0.1, -s.method_10165() * 0.1);
        fly.setSurface(class_2350.field_11033);
        baseY = fly.method_23318() - HOVER;
        fly.flightTicks = APPROACH_TICKS;
        flags |= FLAP;
    }

    /** On the ground: a scramble after a touch, grooming bouts at rest, now and then a take-off under open sky;
     *  asleep she does neither. */
    private void ground(boolean fleeing) {
        if (scrambleTicks > 0) {
            scrambleTicks--;
            face(fly.method_36454() + fly.method_6051().method_43048(41) - 20);
            walk(0.12);
            addChannel("tactile", 1f);
            fly.doing = "touch: scramble (bristles -> leg motor neurons)";
            if (scrambleTicks == 0) groomTicks = GROOM_BOUT;
            return;
        }
        if (fleeing || (fly.animFlags() & 0x04) != 0) { restTicks = 0; return; }
        if (groomTicks > 0) {
            groomTicks--;
            flags |= GROOM;
            walk(0);
            fly.doing = "grooming: head, wings, hind legs";
            return;
        }
        if (++restTicks >= GROOM_EVERY || groomingNeurons() && restTicks > 100) {
            groomTicks = GROOM_BOUT;
            restTicks = 0;
        }
        if (restTicks > 100 && fly.method_37908().method_8311(fly.method_24515())
                && fly.method_6051().method_43048(SKY_TAKEOFF) == 0) fly.takeOffNow();
    }

    /** The brain's grooming motor neurons fire above their baseline. */
    private boolean groomingNeurons() {
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        return l != null && InnerLife.firing(l, fly.brain.dataOrNull(), "groom");
    }

    /** The yaw that faces away from a wall on the given side of her. */
    private static float away(class_2350 wall) {
        return (float) Math.toDegrees(Math.atan2(wall.method_10148(), -wall.method_10165()));
    }

    private void face(float yaw) {
        fly.method_36456(yaw);
        fly.field_6241 = yaw;
        fly.field_6283 = yaw;
    }

    /** Walks her this many blocks per tick along her heading. */
    private void walk(double step) {
        double r = Math.toRadians(fly.method_36454());
        fly.method_18800(-Math.sin(r) * step, fly.method_18798().field_1351, Math.cos(r) * step);
    }

    /** A channel for her whole brain this tick, also shown on the HUD. */
    private void addChannel(String ch, float v) {
        Map<String, Float> b = new LinkedHashMap<>(fly.bus);
        b.merge(ch, v, Math::max);
        fly.bus = b;
        if (fly.brain != null) fly.brain.setBus(b);
    }

    /** Flight drives for the renderer: steerL steerR halL halR resp neckL neckR, 4 neutral. */
    private int pack() {
        WholeBrain.Loco l = fly.brain == null ? null : fly.brain.loco();
        if (l == null) return 0x4444444;
        WholeBrain.Data d = fly.brain.dataOrNull();
        int o = d == null ? -1 : d.out("flight");
        float resp = o >= 0 && o < l.outRate.length ? l.outRate[o] : 0;
        int[] s = {ConnectomeFlyEntity.drive(l.dnLeft), ConnectomeFlyEntity.drive(l.dnRight),
                ConnectomeFlyEntity.drive(-l.turnBias * 0.5f), ConnectomeFlyEntity.drive(l.turnBias * 0.5f),
                ConnectomeFlyEntity.drive(resp), ConnectomeFlyEntity.drive(-l.turnBias * 0.5f), ConnectomeFlyEntity.drive(l.turnBias * 0.5f)};
        int p = 0;
        for (int i = 0; i < s.length; i++) p |= s[i] << (i * 4);
        return p;
    }
}
