package io.bravefen.connectomefly.client;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_291;
import net.minecraft.class_3532;

import org.joml.Quaternionf;

/**
 * Per-instance animation state for one fly entity: smoothed body motion,
 * walking gait, procedural hovering, the grooming routine, and the wing
 * stroke poses sampled each frame.
 */
public final class FlyAnim {

    /**
     * Supplies the bone rest poses, the leg and wing chains and the mesh counts; update reads all
     * of them.
     */
    private final FlyRig rig;

    /** Animated local pose per bone, indexed by rig.bones index + 1. */
    public final Quaternionf[] pose;

    /** Wing poses a little before and after the current stroke phase; the
     *  other bones share the quaternions in pose. */
    public final Quaternionf[] poseGhostA, poseGhostB;

    /** True while airborne or flapping and not crouched. */
    public boolean inFlight;

    public boolean ghostsReady;

    // ── Per-fly mesh buffers and output arrays ───────────────────────────────
    public class_291 legsVb, wingLVb, wingRVb;
    public class_291 wingLGhostA, wingLGhostB, wingRGhostA, wingRGhostB;
    public float[] legsOut, wingLOut, wingROut;
    public class_287 legsBB, wingLBB, wingRBB;

    // Smoothed motion state (eased toward the snapshot each frame).
    private double lastT, lastYaw;
    private class_243 lastPos;
    private double vx, vy, vz, yawRate;
    private float gaitT, groomT, pitch, roll, bob, prepT, landT, jumpT = 1f;
    private boolean wasAirborne;
    /** Grooming-session edge detect; the start of a new bout resets groomT. */
    private boolean wasGrooming;

    /** -1 = not grooming, 0 = front legs, 1 = hind legs with wing raise, 2 = hind legs. */
    public int groomPhase = -1;

    /**
     * Pose arrays keep slot 0 empty, so bone i lives at i + 1. The ghost arrays share every
     * non-wing quaternion with pose.
     */
    public FlyAnim(FlyRig rig) {
        this.rig = rig;
        pose = new Quaternionf[rig.bones.length + 1];
        poseGhostA = new Quaternionf[rig.bones.length + 1];
        poseGhostB = new Quaternionf[rig.bones.length + 1];
        for (int i = 0; i < rig.bones.length; i++) {
            pose[i + 1] = new Quaternionf(rig.bones[i].rest);
            // Same object, not a copy: leg poses written into pose also show up in both ghost
            // arrays.
            poseGhostA[i + 1] = pose[i + 1];
            poseGhostB[i + 1] = pose[i + 1];
        }
        // Wing ghosts get their own quaternions, starting at the rest pose.
        for (FlyRig.Wing W : rig.wings) {
            // W.root is a pose index, so its rig bone is W.root - 1.
            poseGhostA[W.root] = new Quaternionf(rig.bones[W.root - 1].rest);
            poseGhostB[W.root] = new Quaternionf(rig.bones[W.root - 1].rest);
        }

        // One vertex buffer per mesh plus four for the wing ghosts.
        legsVb = new class_291(class_291.class_8555.field_44794);
        wingLVb = new class_291(class_291.class_8555.field_44794);
        wingRVb = new class_291(class_291.class_8555.field_44794);
        wingLGhostA = new class_291(class_291.class_8555.field_44794);
        wingLGhostB = new class_291(class_291.class_8555.field_44794);
        wingRGhostA = new class_291(class_291.class_8555.field_44794);
        wingRGhostB = new class_291(class_291.class_8555.field_44794);
        // Three floats per vertex.
        legsOut = new float[rig.legsG.nVerts * 3];
        wingLOut = new float[rig.wingLG.nVerts * 3];
        wingROut = new float[rig.wingRG.nVerts * 3];

        // Persistent buffer builders sized from the mesh index counts.
        legsBB = new class_287(rig.legsG.nIdx * 24 + 1024);
        wingLBB = new class_287(rig.wingLG.nIdx * 24 + 1024);
        wingRBB = new class_287(rig.wingRG.nIdx * 24 + 1024);
    }

    /**
     * Releases the seven vertex buffers. The buffer builders are not closed here.
     */
    public void close() {
        legsVb.close(); wingLVb.close(); wingRVb.close();
        wingLGhostA.close(); wingLGhostB.close();
        wingRGhostA.close(); wingRGhostB.close();
    }

    /** Current smoothed body pitch / roll (rad). */
    public float pitch() { return pitch; }
    public float roll()  { return roll; }

    /** Body bob offset. */
    public float bob()   { return bob; }

    private final float[] wingAngles = new float[2];

    /**
     * Call once per frame with t in seconds.
     */
    public void update(ConnectomeFlyEntity e, double t, class_243 p, float yaw) {
        // The first call, while lastT is 0, assumes 16 ms. Later animation steps are capped at
        // 0.10 s so a stall cannot make one huge step; velocity and yaw rate divide by the whole
        // time the displacement took.
        double span = lastT > 0 ? t - lastT : 0.016, dt = Math.min(0.10, span);
        if (lastPos != null && dt > 0) {
            // Velocity in blocks per second, eased 25% toward the latest sample each frame.
            class_243 v = p.method_1020(lastPos).method_1021(1.0 / span);
            vx += (v.field_1352 - vx) * 0.25; vy += (v.field_1351 - vy) * 0.25; vz += (v.field_1350 - vz) * 0.25;
            // Wrapped to [-180, 180), so turning from 359 to 1 degrees counts as +2, not -358.
            double dyaw = class_3532.method_15393((float) (yaw - lastYaw));
            yawRate += (dyaw / span - yawRate) * 0.15;
        }
        lastPos = p; lastYaw = yaw; lastT = t; final float fdt = (float) dt;
        final double ts = t * 1000.0;
        final float BLOCKS_PER_UNIT = 0.95f;
        float speed = (float) (Math.hypot(vx, vz) / BLOCKS_PER_UNIT);
        final float vyU = (float) (vy / BLOCKS_PER_UNIT);

        // Bit 0x08 is not read here.
        final int flags = e.animFlags();
        final boolean flapping = (flags & 0x01) != 0;
        final boolean grooming = (flags & 0x02) != 0;
        final boolean sleeping = (flags & 0x04) != 0;
        final boolean prep = (flags & 0x10) != 0;
        final boolean landingFlag = (flags & 0x20) != 0;
        final boolean singing = (flags & 0x40) != 0;
        final boolean approach = (flags & 0x80) != 0;
        final boolean perched = e.isPerched();
        final boolean airborne = !e.method_24828() && !perched;
        // Perched, vertical motion also counts toward speed.
        if (perched) speed = (float) (Math.sqrt(vx*vx + vy*vy + vz*vz) / BLOCKS_PER_UNIT);
        final boolean moving = speed > 0.14 && !airborne;

        // Not a timer: crouch from prep lasts exactly as long as the flag is set.
        prepT = prep ? 0.09f : 0f;
        // jumpT restarts on the takeoff edge. Starting at 1 keeps the jump pose off before the
        // first takeoff.
        if (airborne && !wasAirborne) jumpT = 0f;
        jumpT += fdt;
        // A ground contact faster than 0.8 units/s downward starts a 0.22 s crouch. The landing
        // flag starts one too, but never extends one already running.
        if (!airborne && wasAirborne && vyU < -0.8f) landT = 0.22f;
        if (landingFlag && landT <= 0f) landT = 0.22f;
        landT = Math.max(0f, landT - fdt);
        wasAirborne = airborne;
        final boolean crouch = prepT > 0f || (!airborne && landT > 0f);

        // Packed 4-bit drives. A packed value of 0 means every drive sits at the neutral 1.
        final int nl = e.getNeuroLegs();
        final int nf = e.getNeuroFlight();
        for (int i = 0; i < 6; i++) {
            // E.g. a nibble of 9 gives 2.25, which reaches the 2.2 twitch threshold.
            float target = nl == 0 ? 1f : nibble(nl, i);
            legDrive[i] += (target - legDrive[i]) * Math.min(1f, fdt * 6f);
            // A twitch lasts 0.35 s and can only restart once the previous one has run out.
            if (!moving && !airborne && target >= 2.2f && twitch[i] <= 0f) twitch[i] = 0.35f;
            twitch[i] = Math.max(0f, twitch[i] - fdt);
        }
        // Clamped to 1 so a long frame lands on the target instead of overshooting.
        final float k5 = Math.min(1f, fdt * 5f);
        steerL += ((nf == 0 ? 1f : nibble(nf, 0)) - steerL) * k5;
        steerR += ((nf == 0 ? 1f : nibble(nf, 1)) - steerR) * k5;
        halL   += ((nf == 0 ? 1f : nibble(nf, 2)) - halL)   * k5;
        halR   += ((nf == 0 ? 1f : nibble(nf, 3)) - halR)   * k5;
        resp   += ((nf == 0 ? 1f : nibble(nf, 4)) - resp)   * k5;
        neckL  += ((nf == 0 ? 1f : nibble(nf, 5)) - neckL)  * k5;
        neckR  += ((nf == 0 ? 1f : nibble(nf, 6)) - neckR)  * k5;

        // Head yaw follows the left/right neck drive difference, clamped to [-0.6, 0.6].
        final float tgtHeadYaw = Math.max(-0.6f, Math.min(0.6f, (neckL - neckR) * 0.45f));
        headYaw += (tgtHeadYaw - headYaw) * Math.min(1f, fdt * 4f);
        // Breathing frequency is 0.6 + 0.5·min(3, resp) Hz: 1.1 Hz at resp 1, at most 2.1 Hz.
        breathPhase += fdt * (float) Math.PI * 2f * (0.6f + 0.5f * Math.min(3f, resp));
        gaitT += fdt * (6f + speed * 16f);
        // The first matching state wins: airborne, crouch, sleeping, moving, then idle breathing.
        // Not eased, so bob jumps straight to the new state's value.
        bob = airborne
                ? 0.02f + (speed < 0.4f ? 0.035f * (float) Math.sin(t * 3.1) : 0.012f * (float) Math.sin(t * 9.0))
                : crouch ? -0.06f
                : sleeping ? -0.10f + 0.006f * (float) Math.sin(t * 1.3)
                : moving ? (float) Math.sin(gaitT * 2f) * 0.03f
                         : (float) Math.sin(breathPhase) * 0.006f * (0.5f + 0.5f * Math.min(3f, resp));
        final float motionPitch = airborne ? Math.max(-0.12f, Math.min(0.38f, vyU * 0.07f + speed * 0.08f))
                : crouch ? -0.10f : -Math.min(0.12f, speed * 0.10f);
        final float tgtRoll = airborne ? (float) Math.max(-0.5, Math.min(0.5, -yawRate * 0.0025 + (steerR - steerL) * 0.10 + (halR - halL) * 0.06)) : 0f;
        // Grooming session edge: reset groomT on grooming entry so each bout replays all 3 phases.
        if (grooming && !wasGrooming) groomT = 0f;
        wasGrooming = grooming;
        // The bout clock runs only while grooming, still and grounded; anything else resets it.
        groomT = grooming && !moving && !airborne ? groomT + fdt : 0f;
        // A 4.6 s cycle: phase 0 for [0, 1.3), phase 1 for [1.3, 3.6), phase 2 for [3.6, 4.6).
        // E.g. groomT 5.0 gives 0.4, which is phase 0.
        final float cycleT = grooming && !moving && !airborne ? groomT % 4.6f : -1f;
        final int phase = cycleT < 0 ? -1 : cycleT < 1.3f ? 0 : cycleT < 3.6f ? 1 : 2;
        groomPhase = phase;
        // 45 rad/s, about 7.2 rubs per second.
        final float rub = (float) Math.sin(ts * 0.045);
        // Grooming overrides the motion-based pitch.
        float tgtPitch = phase >= 0 ? (phase == 0 ? -0.14f : 0.10f) : motionPitch;
        final float tgtNod = phase == 0 ? 0.25f + rub * 0.05f : sleeping ? 0.38f : 0f;
        headNod += (tgtNod - headNod) * Math.min(1f, fdt * 5f);
        pitch += (tgtPitch - pitch) * Math.min(1f, fdt * 7f);
        roll  += (tgtRoll - roll) * Math.min(1f, fdt * 6f);

        // Each leg: ease the root joint toward its target, then fold the child
        // chain with an angle that decays along the chain.
        final float kL = Math.min(1f, fdt * 14f);
        for (FlyRig.Leg L : rig.legs) {
            float fold = 0, rollA = 0, swing, lift;
            // Branch order is priority: crouch beats jump, landing approach, flight, walking,
            // grooming, sleep and idle.
            if (crouch) { swing = L.row == 0 ? 0.25f : L.row == 1 ? 0.0f : -0.30f; lift = 0.18f * L.sign; fold = -0.75f; }
            else if (airborne && vyU > 1.2f && jumpT < 0.30f) { swing = L.row == 0 ? 0.45f : -1.0f; lift = 0.12f * L.sign; fold = L.row == 0 ? -0.50f : 0.15f; }
            else if (airborne && approach) { float[] v = LANDING_LEGS[L.row][L.sign > 0 ? 0 : 1]; swing = v[0]; lift = v[1]; fold = v[2]; }
            else if (airborne) { float[] v = FLIGHT_LEGS[L.row][L.sign > 0 ? 0 : 1]; swing = v[0]; lift = v[1]; fold = v[2]; }
            else if (moving) {
                // The two groups run half a cycle apart, giving an alternating gait.
                float ph = gaitT + (L.grp != 0 ? (float) Math.PI : 0f);
                // Index is row * 2 + 1 for the positive side, as in twitch. Amplitude spans 0.7 to
                // 1.3.
                float amp = 0.7f + 0.3f * Math.min(2f, legDrive[L.row * 2 + (L.sign > 0 ? 1 : 0)]);
                swing = (float) Math.sin(ph) * 0.28f * amp;
                // Legs lift only during the positive half of the swing.
                lift  = Math.max(0f, (float) Math.sin(ph)) * 0.30f * L.sign * amp;
            } else if (phase == 0 && L.row == 0) { swing = 0.55f + rub * 0.16f * L.sign; lift = 0.55f * L.sign; fold = -0.8f; }
            else if (phase == 1 && L.row == 2) { swing = -0.30f + rub * 0.15f; lift = 0f; fold = -1.3f; rollA = 1.0f + rub * 0.22f; }
            else if (phase == 2 && L.row == 2) { swing = -0.5f; lift = 0f; fold = -1.0f; rollA = 0.6f + rub * 0.18f * L.sign; }
            else if (sleeping) { swing = L.row == 0 ? 0.12f : L.row == 2 ? -0.12f : 0.0f; lift = 0.10f * L.sign; fold = -0.62f; }
            else {
                swing = (float) Math.sin(ts * 0.002 + L.grp * 2) * 0.04f;
                lift = 0f;
                float tw = twitch[L.row * 2 + (L.sign > 0 ? 1 : 0)];
                // tw counts down from 0.35, so the sine rises and falls once over a twitch.
                if (tw > 0f) { lift = (float) Math.sin(tw / 0.35f * Math.PI) * 0.22f * L.sign; swing += (float) Math.sin(tw / 0.35f * Math.PI) * 0.08f; }
            }
            // The scratches are static, shared by every instance, so update calls must not run
            // concurrently.
            scratchA.identity().rotateY(swing);
            scratchB.identity().rotateZ(lift);
            scratchC.identity().rotateX(rollA);
            // Swing about Y, then lift about Z, then roll about X, all applied on top of the rest
            // pose.
            scratchA.mul(scratchB).mul(scratchC).mul(rig.bones[L.root - 1].rest);
            // Eases about 14 per second; at fdt 0.016 each frame moves 22.4% of the way.
            pose[L.root].slerp(scratchA, kL);
            float fk = fold;
            for (int k : L.kids) {
                scratchB.identity().rotateX(fk).mul(rig.bones[k - 1].rest);
                pose[k].slerp(scratchB, kL);
                // The fold decays down the chain, e.g. -0.75, -0.525, -0.3675.
                fk *= 0.7f;
            }
        }

        // Wings. In flight, sample the stroke curve at 8 beats per second;
        // otherwise hold a near-rest pose, raised for singing or grooming and
        // tilted during takeoff prep.
        final boolean inFlight = (airborne || flapping) && !crouch;
        this.inFlight = inFlight;
        final float groomWing = phase == 1 ? 0.26f + rub * 0.05f : 0f;
        // Stroke phase in [0, 1) at 8 beats per second of t.
        final float beatP = (float) ((t * BEAT_HZ) % 1.0);
        for (FlyRig.Wing W : rig.wings) {
            // Singing extends only the left wing, with a slight flutter; the right wing stays near
            // rest.
            if (singing && W.left) scratchA.identity().rotateZ((1.3f + (float) Math.sin(ts * 0.05) * 0.15f) * W.sign);
            else if (singing)     scratchA.identity().rotateZ(0.05f * W.sign);
            else if (inFlight)    {
                wingAt(beatP, wingAngles);
                scratchA.identity().rotateZ(wingAngles[0] * W.sign).rotateX(wingAngles[1]);
            }
            else {
                scratchA.identity().rotateZ(((float) Math.sin(ts * 0.002) * 0.04f + groomWing) * W.sign);
                if (prepT > 0f) { scratchB.identity().rotateX(0.85f); scratchA.mul(scratchB); }
            }
            scratchA.mul(rig.bones[W.root - 1].rest);
            // Wings are eased while grooming and snap to target otherwise.
            pose[W.root].slerp(scratchA, phase >= 0 ? Math.min(1f, fdt * 6f) : 1f);

            // Stroke ghosts at ±0.11 phase offsets while flying and not singing.
            for (int g = 0; g < 2; g++) {
                Quaternionf[] gp = g == 0 ? poseGhostA : poseGhostB;
                if (inFlight && !singing) {
                    // Offsets of ±0.11; the +1 keeps the value positive before the modulo, e.g.
                    // beatP 0.05 gives 0.94 for ghost A.
                    float gphase = (beatP + (g == 0 ? -0.055f * 2f : 0.055f * 2f) + 1f) % 1f;
                    wingAt(gphase, wingAngles);
                    scratchA.identity().rotateZ(wingAngles[0] * W.sign).rotateX(wingAngles[1]).mul(rig.bones[W.root - 1].rest);
                    gp[W.root].set(scratchA);
                } else {
                    // Otherwise both ghosts copy the current wing pose.
                    gp[W.root].set(pose[W.root]);
                }
            }
        }
    }

    // Reused scratch quaternions for the per-leg / per-wing joint chains.
    private static final Quaternionf scratchA = new Quaternionf();
    private static final Quaternionf scratchB = new Quaternionf();
    private static final Quaternionf scratchC = new Quaternionf();

    // Leg targets (swing, lift, fold) per row, [row][0 = positive side, 1 = negative side],
    // for free flight and for the landing approach.
    private static final float[][][] FLIGHT_LEGS  = { {{2.15f,1.50f,-1.40f},{-2.20f,-1.50f,-1.40f}}, {{-1.15f,-0.15f,0.70f},{1.10f,0.15f,0.70f}}, {{-1.45f,0.30f,0.70f},{-2.50f,0.90f,0.70f}} };
    private static final float[][][] LANDING_LEGS = { {{1.40f,0.90f,-0.50f},{0.50f,1.05f,-0.65f}},  {{0.50f,-0.30f,-0.65f},{-0.55f,0.30f,-0.65f}}, {{0.65f,-0.75f,-0.35f},{-0.70f,0.75f,-0.35f}} };

    /** Wing stroke samples, each (z angle, x angle); wingAt interpolates
     *  adjacent entries for a cos-eased phase in [0,1), so the curve is
     *  traversed forward and back once per beat. */
    private static final float[][] STROKE = {
        {-0.150f, 1.150f}, {-0.051f, 1.075f}, { 0.041f, 1.005f}, { 0.126f, 0.940f},
        {+0.201f, 0.880f}, {+0.271f, 0.824f}, {+0.342f, 0.765f}, {+0.403f, 0.713f},
        {+0.469f, 0.657f}, {+0.528f, 0.605f}, {+0.581f, 0.557f}, {+0.634f, 0.508f},
        {+0.689f, 0.455f}, {+0.735f, 0.410f}, {+0.784f, 0.359f}, {+0.829f, 0.311f},
        {+0.872f, 0.263f}, {+0.913f, 0.215f}, {+0.952f, 0.166f}, {+0.988f, 0.117f},
        {+1.021f, 0.069f}, {+1.050f, 0.021f}, {+1.078f, -0.032f}, {+1.100f, -0.085f},
        {+1.118f, -0.145f}, {+1.126f, -0.203f}, {+1.122f, -0.261f}, {+1.105f, -0.313f},
        {+1.078f, -0.355f}, {+1.044f, -0.391f}, {+1.002f, -0.422f}, {+0.950f, -0.450f},
    };
    private static final float BEAT_HZ = 8.0f;

    /**
     * c eases 0 to 1 and back over one beat, so f spans [0, 31]. The min keeps i + 1 in bounds at
     * f = 31 (i = 30, t = 1). E.g. p = 0.25 gives c = 0.5, f = 15.5, halfway between entries 15
     * and 16.
     */
    private static void wingAt(float p, float[] out) {
        float c = (1.0f - (float) Math.cos(p * 2.0f * Math.PI)) / 2.0f;
        float f = c * (STROKE.length - 1);
        int i = Math.min(STROKE.length - 2, (int) f);
        float t = f - i;
        out[0] = STROKE[i][0] + (STROKE[i + 1][0] - STROKE[i][0]) * t;
        out[1] = STROKE[i][1] + (STROKE[i + 1][1] - STROKE[i][1]) * t;
    }

    private final float[] legDrive = new float[6];
    private float steerL, steerR, halL, halR, resp, neckL, neckR;
    /** Smoothed head yaw (rad) from the neck drive difference (neckL - neckR). */
    private float headYaw;
    /** Smoothed head nod (rad); raised during front-leg grooming and while sleeping. */
    private float headNod;
    private float breathPhase;
    /**
     * Seconds left in each leg's twitch, indexed like legDrive.
     */
    private final float[] twitch = new float[6];

    public float headYaw() { return headYaw; }
    public float headNod() { return headNod; }

    /** Unpacks 4-bit slot {@code slot} of {@code packed} as a value in [0, 3.75]. */
    private static float nibble(int packed, int slot) { return ((packed >>> (slot * 4)) & 0xF) / 4f; }
}
