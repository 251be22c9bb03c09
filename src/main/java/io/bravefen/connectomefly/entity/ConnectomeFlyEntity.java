package io.bravefen.connectomefly.entity;

import io.bravefen.connectomefly.ConnectomeFlyMod;
import io.bravefen.connectomefly.neural.WholeBrain;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * The fruit fly. A female runs a whole brain (one of at most maxBrains); its descending readout walks
 * and turns her. Everything the client reads goes through the data tracker.
 */
public class ConnectomeFlyEntity extends class_1308 {
    private static final class_2940<Boolean> MALE = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13323);
    private static final class_2940<Byte> BODY = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13319);
    private static final class_2940<Integer> GROWTH = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13327);
    private static final class_2940<Float> HUNGER = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13320);
    private static final class_2940<Float> THIRST = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13320);
    private static final class_2940<String> HUD = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13326);
    private static final class_2940<String> SPEECH = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> FLAGS = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> NEURO_LEGS = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> NEURO_FLIGHT = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13327);
    private static final class_2940<Byte> SURFACE = class_2945.method_12791(ConnectomeFlyEntity.class, class_2943.field_13319);

    /** Body of new flies: 0 the fly model, 1 the bee body (/flylab body). */
    public static byte defaultBody = 0;
    /** How many whole brains may run at once (/flylab brains). */
    public static int maxBrains = 8;

    /** Growth at which a hatchling is grown up (5 minutes). */
    public static final int ADULT = 6000;
    /** Blocks per tick of walk at a walkDrive of 1, and degrees per tick at a turnBias of 1. */
    static final double WALK_SPEED = 0.06, TURN_DEG = 12.0;
    /** Hunger is her food level, as the game's hunger bar counts it (20 fed, 0 starving): it falls by HUNGER_RATE
     *  each tick (20 to 0 in about 40 minutes). Thirst rises by THIRST_RATE (0 to 20 in about 30 minutes). */
    static final float HUNGER_RATE = 0.0004f, THIRST_RATE = 0.0005f;

    final FlyMind mind = new FlyMind(this);
    WholeBrain brain;
    Map<String, Float> bus = Map.of();
    String doing = "";
    private int speechTicks;

    public ConnectomeFlyEntity(class_1299<? extends ConnectomeFlyEntity> type, class_1937 world) {
        super(type, world);
        // she walks up a step as high as a block (the terrain box's slab steps); a two-block wall stops her
        this.method_49477(1.0f);
    }

    public static class_5132.class_5133 createFlyAttributes() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, 10.0);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(MALE, false);
        this.field_6011.method_12784(BODY, (byte) 0);
        this.field_6011.method_12784(GROWTH, ADULT);
        this.field_6011.method_12784(HUNGER, 20f);
        this.field_6011.method_12784(THIRST, 0f);
        this.field_6011.method_12784(HUD, "");
        this.field_6011.method_12784(SPEECH, "");
        this.field_6011.method_12784(FLAGS, 0);
        this.field_6011.method_12784(NEURO_LEGS, 0);
        this.field_6011.method_12784(NEURO_FLIGHT, 0);
        this.field_6011.method_12784(SURFACE, (byte) class_2350.field_11033.ordinal());
    }

    // ---- state the client reads ----

    public boolean isMale() { return this.field_6011.method_12789(MALE); }
    public void setMale(boolean male) { this.field_6011.method_12778(MALE, male); }
    public byte getBodyMode() { return this.field_6011.method_12789(BODY); }
    public void setBodyMode(byte mode) { this.field_6011.method_12778(BODY, mode); }
    public int getGrowth() { return this.field_6011.method_12789(GROWTH); }
    public void setGrowth(int growth) { this.field_6011.method_12778(GROWTH, Math.max(0, Math.min(ADULT, growth))); }
    public boolean isBabyFly() { return getGrowth() < ADULT; }
    public float getHunger() { return this.field_6011.method_12789(HUNGER); }
    public void setHunger(float h) { this.field_6011.method_12778(HUNGER, class_3532.method_15363(h, 0f, 20f)); }
    private float getThirst() { return this.field_6011.method_12789(THIRST); }
    public void setThirst(float t) { this.field_6011.method_12778(THIRST, class_3532.method_15363(t, 0f, 20f)); }
    public String getHud() { return this.field_6011.method_12789(HUD); }
    public String getSpeech() { return this.field_6011.method_12789(SPEECH); }
    public int animFlags() { return this.field_6011.method_12789(FLAGS); }
    public int getNeuroLegs() { return this.field_6011.method_12789(NEURO_LEGS); }
    public int getNeuroFlight() { return this.field_6011.method_12789(NEURO_FLIGHT); }
    /** The wall or ceiling she clings to, or null on the ground and in the air. */
    public class_2350 surface() {
        class_2350 d = class_2350.values()[this.field_6011.method_12789(SURFACE)];
        return d == class_2350.field_11033 ? null : d;
    }
    public boolean isPerched() { return surface() != null; }
    public boolean isFlapping() { return (animFlags() & FlyReflexes.FLAP) != 0; }

    void setFlags(int flags) { this.field_6011.method_12778(FLAGS, flags); }
    void setSurface(class_2350 d) { this.field_6011.method_12778(SURFACE, (byte) d.ordinal()); }

    /** She says a line for about three seconds. */
    void say(String line) {
        this.field_6011.method_12778(SPEECH, line);
        speechTicks = 60;
    }

    /** Her forward direction on a surface: level ground and ceilings keep the yaw; on a wall she faces up. */
    public static class_243 surfaceForward(class_2350 surface, float yaw) {
        if (surface.method_10164() != 0) {
            double r = Math.toRadians(yaw);
            return new class_243(-Math.sin(r), 0, Math.cos(r));
        }
        return new class_243(0, 1, 0);
    }

    @Override
    public float method_17825() { return isBabyFly() ? 0.5f + 0.5f * getGrowth() / ADULT : 1.0f; }

    @Override
    public boolean method_6109() { return isBabyFly(); }

    // ---- life ----

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().field_9236 || !this.method_5805()) return;
        if (isBabyFly()) setGrowth(getGrowth() + 1);
        setHunger(getHunger() - HUNGER_RATE);
        setThirst(getThirst() + THIRST_RATE);
        if (speechTicks > 0 && --speechTicks == 0) this.field_6011.method_12778(SPEECH, "");
        if (this.field_6012 % 10 == 1) mind.sense();
        bus = mind.bus(getHunger());
        tasteAndNeeds();
        bus = inner.channels(bus);
        courtship();
        runBrain();
        walkFromBrain();
        taxis();
        inner.act();
        reflexes.tick();
        if (this.field_6012 % 5 == 0) this.field_6011.method_12778(HUD, readout());
    }

    /** A female keeps or gets a whole brain while fewer than maxBrains run; a male runs none. */
    private void runBrain() {
        if (isMale()) return;
        if (brain != null && brain.dataOrNull() != null && !brain.ready()) brain = null;   // its worker stopped (a pause): a new one
        if (brain == null) {
            if (WholeBrain.running() >= maxBrains) return;
            brain = new WholeBrain("fly " + this.method_5628());
            brain.start();
        }
        brain.keepAlive();
        brain.setBus(bus);
        brain.setCompassInput((float) Math.toRadians(class_3532.method_15393(this.method_36454())), 1f);
    }

    /** Her walk and turn from the descending readout (walkDrive, turnBias); the legs' drives for the renderer. */
    private void walkFromBrain() {
        WholeBrain.Loco l = brain == null ? null : brain.loco();
        if (l == null) {
            doing = isMale() ? "MaleCNS courtship circuit" : brain == null ? "waiting for a free brain" : "waking";
            return;
        }
        doing = "[brain] roaming";
        float yaw = this.method_36454() + (float) (l.turnBias * TURN_DEG);
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
        double step = Math.max(0, l.walkDrive) * WALK_SPEED;
        double r = Math.toRadians(yaw);
        class_243 v = this.method_18798();
        this.method_18800(-Math.sin(r) * step, v.field_1351, Math.cos(r) * step);
        int left = drive(l.dnLeft), right = drive(l.dnRight);
        int legs = 0;
        for (int row = 0; row < 3; row++) legs |= (left << ((row * 2) * 4)) | (right << ((row * 2 + 1) * 4));
        this.field_6011.method_12778(NEURO_LEGS, legs);
    }

    /** A 4-bit drive from a spike rate: 4 is neutral. */
    static int drive(float rate) {
        return class_3532.method_15340(Math.round(4 + rate * 8), 0, 15);
    }

    /** Whenever she leaves the world (discarded, killed, unloaded), her brain stops. */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (brain != null) brain.stop();
        brain = null;
        super.method_5650(reason);
    }

    /** A hurt teaches her to avoid the food at hand; a hit from a player makes her scramble, then groom. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        if (hurt) inner.hurt(source);
        if (hurt && !this.method_37908().field_9236) reflexes.hit(source.method_5529());
        return hurt;
    }

    // ---- memory, aggression, social, sleep, navigation, vision, optomotor ----

    final InnerLife inner = new InnerLife(this);

    // ---- behaviours the commands start ----

    /** Ticks of courtship song heard so far (a male sings, she accepts after about 10 s). */
    int courtTicks;
    /** Ticks left of the take-off crouch, then of flight. */
    int prepTicks, flightTicks;

    /** /flylab fly: she crouches (prep), then takes off. */
    public void takeOffNow() {
        if (flightTicks > 0 || prepTicks > 0) return;
        prepTicks = 6;
    }

    /** She lays a fertile egg at her feet and says the line. */
    public void layEgg(String line) {
        FlyEggEntity egg = ConnectomeFlyMod.FLY_EGG.method_5883(this.method_37908());
        if (egg == null) return;
        egg.setFertile(true);
        egg.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), 0f);
        this.method_37908().method_8649(egg);
        say(line);
    }

    /** Courtship starts over. */
    public void resetCourtship() {
        courtTicks = 0;
        pc1Heard = 0;
        hearingTicks = 0;
        mateTicks = 0;
        mated = false;
        partner = null;
        setFlags(animFlags() & ~SINGING);
    }

    // ---- courtship and laying ----

    /** Flag of the male's one-wing song. */
    static final int SINGING = 0x40;
    /** Ticks of song she needs before she accepts, ticks of mating, and how far he looks for her and sings. */
    static final int ACCEPT_TICKS = 200, MATE_TICKS = 200;
    static final double SEEK_RANGE = 24, SONG_RANGE = 2.5;
    /** The pC1 rate (spikes per step) at which a tick of song counts fully toward her yes; silent pC1 counts nothing. */
    static final float PC1_FULL = 0.05f;

    /** Her yes building up (ticks of song, weighted by her pC1 readout), ticks left of hearing song. */
    float pc1Heard;
    int hearingTicks;
    /** Ticks of mating so far; she has mated and laid since the last reset. */
    int mateTicks;
    boolean mated;
    /** Her mate while they mate; his female while he courts or mates. */
    ConnectomeFlyEntity partner;

    /** One tick of courtship: an adult male follows and sings, a female hears, accepts, mates and lays. */
    private void courtship() {
        if (isBabyFly()) return;
        if (isMale()) court();
        else listen();
    }

    /** Her side: song goes onto her 'song' channel and, through pC1, builds her yes; then 10 s of mating and the egg. */
    private void listen() {
        if (partner != null) {
            if (!partner.method_5805()) { partner = null; mateTicks = 0; return; }
            if (++mateTicks >= MATE_TICKS) {
                layEgg("mated: lays a fertile egg, it hatches in 30 s");
                mated = true;
                partner = null;
            }
            return;
        }
        if (hearingTicks <= 0) return;
        hearingTicks--;
        Map<String, Float> b = new java.util.LinkedHashMap<>(bus);
        b.put("song", 1f);
        bus = b;
        courtTicks++;
        pc1Heard += pc1Weight();
    }

    /** How much one tick of song counts toward her yes: her pC1 rate against PC1_FULL, or 1 while her brain is not running. */
    private float pc1Weight() {
        WholeBrain.Loco l = brain == null ? null : brain.loco();
        WholeBrain.Data d = brain == null ? null : brain.dataOrNull();
        int o = d == null ? -1 : d.out("pc1");
        if (l == null || o < 0 || o >= l.outRate.length) return 1f;
        return Math.min(1.5f, l.outRate[o] / PC1_FULL);
    }

    /** He hears her accept him: they mate. */
    private boolean accepts(ConnectomeFlyEntity male) {
        if (mated || partner != null || pc1Heard < ACCEPT_TICKS) return false;
        partner = male;
        mateTicks = 0;
        say("accepts him: they mate");
        return true;
    }

    /** His side (the MaleCNS courtship circuit): follow the nearest unmated female, sing beside her, mate. */
    private void court() {
        int flags = animFlags() & ~SINGING;
        ConnectomeFlyEntity her = partner;
        if (her == null || !her.method_5805() || her.mated || (her.partner != null && her.partner != this)) her = nearestFemale();
        partner = her;
        if (her == null) {
            setFlags(flags);
            return;
        }
        double dx = her.method_23317() - this.method_23317(), dz = her.method_23321() - this.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
        if (her.partner == this) {
            double r = Math.toRadians(her.method_36454());
            this.method_5814(her.method_23317() + Math.sin(r) * 0.3, her.method_23318(), her.method_23321() - Math.cos(r) * 0.3);
            this.method_18800(0, this.method_18798().field_1351, 0);
            setFlags(flags);
            return;
        }
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = dist > 1.0 ? Math.min(WALK_SPEED * 1.5, dist - 1.0) : 0;
        this.method_18800(dx / Math.max(dist, 1e-3) * step, this.method_18798().field_1351, dz / Math.max(dist, 1e-3) * step);
        if (dist > SONG_RANGE) {
            setFlags(flags);
            return;
        }
        setFlags(flags | SINGING);
        if (this.field_6012 % 10 == 0)
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_15114.comp_349(), class_3419.field_15254, 0.3f, 2.0f);
        her.hearingTicks = 3;
        her.accepts(this);
    }

    /** The nearest living adult female within SEEK_RANGE not yet mated nor mating with another, if he can sense mates here. */
    private ConnectomeFlyEntity nearestFemale() {
        if (!mind.live().contains(FlyMind.Kind.MATE)) return null;
        ConnectomeFlyEntity best = null;
        double bestD = SEEK_RANGE * SEEK_RANGE;
        for (ConnectomeFlyEntity f : this.method_37908().method_8390(ConnectomeFlyEntity.class, this.method_5829().method_1014(SEEK_RANGE), e -> true)) {
            if (f == this || f.isMale() || f.isBabyFly() || !f.method_5805() || f.mated || (f.partner != null && f.partner != this)) continue;
            double d = this.method_5858(f);
            if (d < bestD) { bestD = d; best = f; }
        }
        return best;
    }

    /** The HUD court line: his song, her yes building, mating, laid. */
    private String courtLine() {
        if (isBabyFly()) return "";
        if (isMale()) return (animFlags() & SINGING) != 0 ? "song: singing (one wing)" : partner != null && partner.partner == this ? "mating" : "";
        if (partner != null) return String.format(Locale.ROOT, "accepted \u00b7 mating %.0f/10 s", mateTicks / 20f);
        if (mated) return "mated \u00b7 egg laid";
        if (courtTicks == 0) return "";
        return String.format(Locale.ROOT, "%s %.1f s \u00b7 pC1 yes %.0f%%", hearingTicks > 0 ? "song heard" : "song paused", courtTicks / 20f, Math.min(100f, 100f * pc1Heard / ACCEPT_TICKS));
    }

    // ---- escape, touch, hearing, flight, grooming ----

    final FlyReflexes reflexes = new FlyReflexes(this);

    void setNeuroFlight(int packed) { this.field_6011.method_12778(NEURO_FLIGHT, packed); }

    private void reflexHud(StringBuilder sb) {
        put(sb, "esc", reflexes.esc);
        put(sb, "air", reflexes.air);
    }

    // ---- senses, taste and needs ----

    /** Ticks left of IPC firing after a meal, of the taste she last had, of a meal or drink, of leaving bitter food alone. */
    int satTicks, tasteTicks, feedTicks, bitterTicks;
    /** Her hunger just after her last meal: made hungry again (/flylab hungry), her IPCs go quiet. */
    float fedHunger;
    /** What she tastes (HUD taste) and whether her last meal was a drink. */
    String taste = "nothing";
    boolean drinking;
    /** Where she shelters while rain falls on her. */
    class_243 shelter;

    /** Taste under and beside her: sugar feeds a hungry fly, bitter is refused, water quenches a thirsty one;
     *  the taste channels join the bus. Outside the dry box dry ground makes her thirsty faster. */
    private void tasteAndNeeds() {
        if (satTicks > 0 && (--satTicks == 0 || getHunger() < fedHunger - 2)) satTicks = 0;
        if (bitterTicks > 0) bitterTicks--;
        if (feedTicks > 0) feedTicks--;
        if (tasteTicks > 0 && --tasteTicks == 0) taste = "nothing";
        FlyMind.Source dry = mind.source(FlyMind.Kind.DRY);
        if (dry != null && Taxis.sign(FlyMind.Kind.DRY, boxId(), false, false) == 0)
            setThirst(getThirst() + THIRST_RATE * 2 * dry.strength());
        net.minecraft.class_3218 w = (net.minecraft.class_3218) this.method_37908();
        class_2338 at = this.method_24515();
        java.util.Set<FlyMind.Kind> live = mind.live();
        boolean sugar = false, bitter = false, water = false, avoided = false;
        for (int dy = -1; dy <= 0; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 p = at.method_10069(dx, dy, dz);
                    FlyMind.Kind k = FlyMind.kindOf(w, p, w.method_8320(p));
                    if (k == null || !live.contains(k)) continue;
                    sugar |= k == FlyMind.Kind.FOOD;
                    avoided |= k == FlyMind.Kind.FOOD && inner.avoidsFood(p);
                    bitter |= k == FlyMind.Kind.BITTER;
                    water |= k == FlyMind.Kind.DAMP;
                }
        if (bitter) {
            tasted("bitter (Gr33a / Gr66a)", "bitter");
            if (bitterTicks == 0) say("Bitter! Not this one.");
            bitterTicks = Taxis.BITTER_MEMORY;
        } else if (sugar) {
            tasted("sugar (Gr5a / Gr64f)", "sugar");
            if (Taxis.eats(getHunger(), satTicks) && !inner.contested() && !avoided) eat();
        }
        if (water) {
            tasted("water (ppk28)", "water");
            if (Taxis.drinks(getThirst())) drink();
        }
    }

    private String boxId() {
        return mind.box() == null ? "" : mind.box().id();
    }

    private void tasted(String what, String channel) {
        taste = what;
        tasteTicks = 20;
        Map<String, Float> b = new java.util.LinkedHashMap<>(bus);
        b.put(channel, 1f);
        bus = b;
    }

    /** A meal: her hunger bar fills by MEAL, her IPCs fire for about a minute and she ignores food meanwhile. */
    void eat() {
        setHunger(getHunger() + Taxis.MEAL);
        satTicks = Taxis.SATED;
        fedHunger = getHunger();
        feedTicks = 40;
        drinking = false;
        taste = "sugar (Gr5a / Gr64f)";
        tasteTicks = 40;
        say("Sugar! Eating.");
    }

    /** A drink: thirst falls. */
    void drink() {
        setThirst(getThirst() - Taxis.DRINK);
        feedTicks = 40;
        drinking = true;
        taste = "water (ppk28)";
        tasteTicks = 40;
        say("Water. Drinking.");
    }

    /** A player right-clicks her: a water bottle lets her drink, food from the hand feeds her. */
    @Override
    protected net.minecraft.class_1269 method_5992(net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
        net.minecraft.class_1799 st = player.method_6047();
        net.minecraft.class_1792 it = st.method_7909();
        if (this.method_37908().field_9236) return super.method_5992(player, hand);
        if (it == net.minecraft.class_1802.field_8574 && st.method_7969() != null
                && "minecraft:water".equals(st.method_7969().method_10558("Potion"))) {
            drink();
            return net.minecraft.class_1269.field_5812;
        }
        if (it == net.minecraft.class_1802.field_17534 || it == net.minecraft.class_1802.field_16998
                || it == net.minecraft.class_1802.field_8497 || it == net.minecraft.class_1802.field_20417) {
            eat();
            st.method_7934(1);
            return net.minecraft.class_1269.field_5812;
        }
        return super.method_5992(player, hand);
    }

    /** Turns her toward what draws her and away from what pushes her, each by its strength (with a sideways
     *  detour round a push that stands before a pull); rain on her sends her under the nearest roof. With her
     *  brain walking she keeps its pace; with no brain ready the taxis alone walks her slowly. */
    private void taxis() {
        class_243 v = this.method_18798();
        if (feedTicks > 0) {
            this.method_18800(0, v.field_1351, 0);
            doing = drinking ? "drinking" : "eating";
            return;
        }
        net.minecraft.class_3218 w = (net.minecraft.class_3218) this.method_37908();
        class_243 me = this.method_19538();
        double vx = 0, vz = 0;
        String why = null;
        if (w.method_8520(this.method_24515())) {
            if (shelter == null || this.field_6012 % 20 == 0) shelter = nearestSpot(w, p -> !w.method_8311(p));
            if (shelter != null) {
                vx = shelter.field_1352 - me.field_1352;
                vz = shelter.field_1350 - me.field_1350;
                double d = Math.hypot(vx, vz);
                if (d > 1e-3) { vx /= d; vz /= d; }
                why = "running under the roof from the rain";
            }
        } else {
            shelter = null;
            String box = boxId();
            boolean thirsty = Taxis.drinks(getThirst()), sated = satTicks > 0;
            java.util.List<double[]> pushes = new java.util.ArrayList<>();
            float best = 0;
            for (FlyMind.Kind k : FlyMind.Kind.values()) {
                FlyMind.Source s = mind.source(k);
                if (s == null) continue;
                int sign = Taxis.sign(k, box, thirsty, bitterTicks > 0);
                if (sign == 0 || (k == FlyMind.Kind.FOOD && inner.avoidsFood(class_2338.method_49638(s.pos())))) continue;
                double dx = s.pos().field_1352 - me.field_1352, dz = s.pos().field_1350 - me.field_1350, d = Math.hypot(dx, dz);
                class_2338 under = this.method_24515().method_10069(0, -1, 0);
                if (sign < 0 && (d < 0.7 || FlyMind.kindOf(w, under, w.method_8320(under)) == k)) {
                    // standing on it: away from it is toward the nearest ground of another kind
                    class_243 off = nearestSpot(w, p -> FlyMind.kindOf(w, p.method_10069(0, -1, 0), w.method_8320(p.method_10069(0, -1, 0))) != k);
                    if (off == null) continue;
                    dx = me.field_1352 - off.field_1352;
                    dz = me.field_1350 - off.field_1350;
                    d = Math.hypot(dx, dz);
                }
                if (d < 1e-3 || (sign > 0 && d < Taxis.stopDistance(k))) continue;
                float wt = Taxis.weight(k, sign, s.strength(), getHunger(), sated);
                if (wt <= 0) continue;
                dx /= d;
                dz /= d;
                if (sign > 0) { vx += dx * wt; vz += dz * wt; }
                else pushes.add(new double[]{dx, dz, wt});
                if (wt > best) { best = wt; why = (sign > 0 ? "toward " : "away from ") + k.name().toLowerCase(); }
            }
            double ax = vx, az = vz, pull = Math.hypot(ax, az);
            for (double[] p : pushes) {
                double px = -p[1], pz = p[0];
                if (px * ax + pz * az < 0) { px = -px; pz = -pz; }
                double side = 1.5 * Math.min(p[2], pull);
                vx += -p[0] * p[2] + px * side;
                vz += -p[1] * p[2] + pz * side;
            }
        }
        double mag = Math.hypot(vx, vz);
        if (why == null || mag < 0.02) return;
        float yaw = this.method_36454();
        float diff = class_3532.method_15393((float) Math.toDegrees(Math.atan2(-vx, vz)) - yaw);
        float max = (float) (TURN_DEG * Math.min(1.0, 0.3 + mag));
        yaw += class_3532.method_15363(diff, -max, max);
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
        double step = Math.max(Math.hypot(v.field_1352, v.field_1350), WALK_SPEED * 0.6 * Math.min(1.0, 0.4 + mag));
        step *= 0.5 + 0.5 * Math.cos(Math.toRadians(diff));
        double r = Math.toRadians(yaw);
        this.method_18800(-Math.sin(r) * step, v.field_1351, Math.cos(r) * step);
        doing = "[model] " + why;
    }

    /** The nearest open spot on the ground at her level, within her range and her box, that passes the test. */
    private class_243 nearestSpot(net.minecraft.class_3218 w, java.util.function.Predicate<class_2338> test) {
        class_2338 at = this.method_24515(), best = null;
        double bd = Double.MAX_VALUE;
        for (int dx = -FlyMind.RANGE; dx <= FlyMind.RANGE; dx++)
            for (int dz = -FlyMind.RANGE; dz <= FlyMind.RANGE; dz++) {
                class_2338 p = at.method_10069(dx, 0, dz);
                if (!w.method_8320(p).method_26215() || w.method_8320(p.method_10069(0, -1, 0)).method_26215() || !test.test(p)) continue;
                var a = mind.box();
                if (a != null && (p.method_10263() <= a.x0() || p.method_10263() >= a.x1() || p.method_10260() <= a.z0() || p.method_10260() >= a.z1())) continue;
                double d = dx * dx + dz * dz;
                if (d < bd) { bd = d; best = p; }
            }
        return best == null ? null : class_243.method_24955(best);
    }

    /** HUD taste and sat: what her IPC cells do now; how long she ignores food after a meal is our model. */
    private void tasteReadout(StringBuilder sb) {
        put(sb, "taste", taste);
        WholeBrain.Loco l = brain == null ? null : brain.loco();
        WholeBrain.Data d = brain == null ? null : brain.dataOrNull();
        String ipc = l == null || d == null ? "IPCs: no brain running" : String.format(Locale.ROOT, "IPCs %s %.2f (base %.2f)",
                InnerLife.firing(l, d, "ipc") ? "firing" : "quiet", InnerLife.rate(l, d, "ipc"), l.outBase[d.out("ipc")]);
        put(sb, "sat", ipc + (satTicks > 0 ? String.format(Locale.ROOT, " \u00b7 fed, ignores food %d s [model]", satTicks / 20)
                : Taxis.eats(getHunger(), 0) ? " \u00b7 hungry" : ""));
    }

    // ---- readout ----

    /** The HUD readout: "key=value;..." with the keys FlyHud parses. */
    String readout() {
        StringBuilder sb = new StringBuilder();
        put(sb, "body", (isMale() ? "male" : "female") + (isBabyFly() ? " hatchling " + (100 * getGrowth() / ADULT) + "%" : " adult")
                + (getBodyMode() == 1 ? " (bee body)" : ""));
        put(sb, "doing", doing);
        put(sb, "box", mind.box() == null ? "" : mind.box().id() + " \u00b7 " + mind.live().size() + " senses live");
        put(sb, "hp", String.format(Locale.ROOT, "%.0f", this.method_6032())); // FlyHud adds " / 10"
        put(sb, "hunger", String.format(Locale.ROOT, "%.1f", getHunger()));
        put(sb, "thirst", String.format(Locale.ROOT, "%.1f", getThirst()));
        put(sb, "court", courtLine());
        reflexHud(sb);
        tasteReadout(sb);
        WholeBrain.Loco l = brain == null ? null : brain.loco();
        if (l != null) {
            put(sb, "brain", String.format(Locale.ROOT, "%.1f", l.activity));
            put(sb, "dn", String.format(Locale.ROOT, "L %.2f / R %.2f", l.dnLeft, l.dnRight));
            put(sb, "turn", String.format(Locale.ROOT, "%+.2f", l.turnBias));
            put(sb, "walk", String.format(Locale.ROOT, "%.2f", l.walkDrive));
            StringBuilder ch = new StringBuilder();
            bus.forEach((k, v) -> { if (v > 0.01f) ch.append(ch.length() > 0 ? ", " : "").append(k).append(String.format(Locale.ROOT, " %.2f", v)); });
            put(sb, "chans", ch.toString());
            put(sb, "outs", outputs(l));
        }
        inner.readout(sb);
        return sb.toString();
    }

    /** The output populations firing above their baseline, by label. */
    private String outputs(WholeBrain.Loco l) {
        WholeBrain.Data d = brain.dataOrNull();
        if (d == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int o = 0; o < l.outRate.length && o < d.outLabels.length; o++)
            if (l.outRate[o] > 0.01f && l.outRate[o] > l.outBase[o] * 1.5f)
                sb.append(sb.length() > 0 ? ", " : "").append(d.outLabels[o]);
        return sb.toString();
    }

    private static void put(StringBuilder sb, String key, String value) {
        if (value.isEmpty()) return;
        sb.append(key).append('=').append(value.replace(';', ',')).append(';');
    }

    /** One line of her live state. */
    public String debugState() {
        return String.format(Locale.ROOT, "#%d at (%.1f, %.1f, %.1f) yaw %.0f growth %d hunger %.1f thirst %.1f flags 0x%02x brain %s doing %s",
                this.method_5628(), this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(),
                getGrowth(), getHunger(), getThirst(), animFlags(), brain == null ? "none" : brain.ready() ? "running" : "loading", doing);
    }

    // ---- saving ----

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("Male", isMale());
        nbt.method_10567("Body", getBodyMode());
        nbt.method_10569("Growth", getGrowth());
        nbt.method_10548("Hunger", getHunger());
        nbt.method_10548("Thirst", getThirst());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        setMale(nbt.method_10577("Male"));
        setBodyMode(nbt.method_10571("Body"));
        setGrowth(nbt.method_10545("Growth") ? nbt.method_10550("Growth") : ADULT);
        setHunger(nbt.method_10545("Hunger") ? nbt.method_10583("Hunger") : 20f);
        setThirst(nbt.method_10583("Thirst"));
    }
}
