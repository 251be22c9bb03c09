package io.bravefen.connectomefly.neural;

/**
 * The escape-neuron → steering glue: turns loom/size signals into a per-tick intent
 * (jump, turn, walk).
 *
 * The flee gate opens when a threat's loom drive exceeds FLEE_LOOM, or when it is
 * closer than FLEE_DISTANCE (except for "the looming shape").
 */
public final class EscapeBrain {

    // ---- constants ------------------------------------------------------
    /** 10 ticks = 500 ms. */
    public static final int JUMP_COOLDOWN_TICKS = 10;
    /** Loom drive above which the flee gate opens. */
    public static final double FLEE_LOOM = 0.12;
    /** Secondary flee gate distance (blocks). */
    public static final double FLEE_DISTANCE = 6.0;
    /** Ticks after committing to flee before the run turn cap applies. */
    public static final int FLEE_TURN_TICKS = 9;
    /** Turn cap (deg/tick) once the flee run is under way. */
    public static final double FLEE_RUN_TURN_CAP = 2.0 / 3.0;
    /** Motor-neuron spike difference → per-tick turn (deg). */
    public static final double TURN_GAIN_PER_SPIKE = 0.03;
    /**
     * Symmetric clamp on the turn before the flee-run cap narrows it further.
     */
    public static final double MAX_TURN_PER_TICK = 5.0;
    /** (left + right motor spikes) × gain → walk blocks/tick. */
    public static final double WALK_GAIN_PER_SPIKE = 0.0008;
    /**
     * One sixth of a block per tick.
     */
    public static final double MAX_STEP_PER_TICK = 1.0 / 6.0;

    // ---- circuits -------------------------------------------------------
    private final EscapeCircuit escape;
    private final SteeringCircuit steering;

    /** What the brain tells the FlyMind to do this tick. */
    public static final class Intent {
        public boolean jump;                   // jump this tick
        public boolean fleeing;                // flee gate open
        public double yawDeltaDeg;             // intended turn (deg/tick, signed)
        public double stepBlocks;              // intended body advance (blocks/tick)
        public String speechCategory;          // non-null when a speech line should fire:
                                               // "jump_threat" or "flee"
        public String speechThreatName;        // threat name for the speech line
        public int dnSpikes, sensorySpikes;    // spike counts from the escape circuit
    }

    private final Intent intent = new Intent();

    // Jump cooldown and committed flee side.
    private long lastJumpTick = -1_000_000L;
    /**
     * A value of -1 means no flee side is committed.
     */
    private long fleeCommittedTick = -1L;
    private double fleeSide;

    public EscapeBrain(Circuit escapeCircuit, Circuit steeringCircuit) {
        this.escape = new EscapeCircuit(escapeCircuit);
        this.steering = new SteeringCircuit(steeringCircuit);
    }

    /**
     * One control tick.
     *
     * @param gameTick current world tick
     * @param sensed   the driving threat's telemetry
     */
    public Intent tick(long gameTick, Sensed sensed) {
        intent.jump = false;
        intent.fleeing = false;
        intent.yawDeltaDeg = 0;
        intent.stepBlocks = 0;
        intent.speechCategory = null;
        intent.speechThreatName = sensed.threatName;

        // -- 1. Escape circuit (LC4 + LPLC2 → DNp01 → TTMn) ---------------
        // Loom drives the rate pool, angular size the size pool.
        double loom = sensed.threatLoomDrive;
        double size = sensed.threatThetaDrive;

        EscapeCircuit.TickResult r = escape.tick(loom, size);
        intent.dnSpikes = r.dnSpikes;
        intent.sensorySpikes = r.sensorySpikes;

        // -- 2. Jump: TTMn spike, subject to the cooldown ------------------
        if (r.ttmnFired && (gameTick - lastJumpTick) >= JUMP_COOLDOWN_TICKS) {
            intent.jump = true;
            lastJumpTick = gameTick;
            // Speak only when a looming threat is present.
            if (sensed.threatFound && sensed.threatLoom > 0) {
                intent.speechCategory = "jump_threat";
            }
        }

        // -- 3. Flee gate → steering ---------------------------------------
        boolean gateOpen = sensed.threatFound && (
            sensed.threatLoomDrive > FLEE_LOOM || (sensed.threatDist < FLEE_DISTANCE && !"the looming shape".equals(sensed.threatName)));

        if (gateOpen) {
            // Commit to a side when the gate first opens and hold it.
            if (fleeCommittedTick < 0) {
                fleeCommittedTick = gameTick;
                // A threatSide of exactly 0 commits to +1.
                fleeSide = (sensed.threatSide >= 0) ? 1.0 : -1.0;
                if (intent.speechCategory == null) intent.speechCategory = "flee";
            }
            // A fleeSide of +1 drives the left descending neurons, and -1 drives the right ones.
            steering.drive(fleeSide);

            // Motor-neuron spikes → per-tick turn and walk; after FLEE_TURN_TICKS the
            // turn is capped further.
            double yaw = (steering.lastRightMotor - steering.lastLeftMotor) * TURN_GAIN_PER_SPIKE;
            yaw = Math.max(-MAX_TURN_PER_TICK, Math.min(MAX_TURN_PER_TICK, yaw));
            // For example, 50 motor spikes in total give 0.04 blocks/tick.
            double step = Math.min(MAX_STEP_PER_TICK,
                (steering.lastLeftMotor + steering.lastRightMotor) * WALK_GAIN_PER_SPIKE);
            // The test is strictly greater than, so the run cap first applies 10 ticks after the
            // side was committed.
            if (gameTick - fleeCommittedTick > FLEE_TURN_TICKS) {
                yaw = Math.max(-FLEE_RUN_TURN_CAP, Math.min(FLEE_RUN_TURN_CAP, yaw));
            }
            intent.fleeing = true;
            intent.yawDeltaDeg = yaw;
            intent.stepBlocks = step;
        } else {
            // Gate closed: release the committed side.
            fleeCommittedTick = -1;
            // The network is still stepped with zero drive, so its state decays instead of
            // freezing.
            steering.drive(0.0);
        }
        return intent;
    }

    /** Threat telemetry supplied by the caller each tick. */
    public static final class Sensed {
        public boolean threatFound;
        /**
         * Defaults to infinity so the distance gate stays shut unless a distance is supplied.
         */
        public double threatDist = Double.POSITIVE_INFINITY;
        /** Loom of the threat; gates the jump speech line. */
        public double threatLoom;
        /** Loom drive for the rate pool and the flee gate. */
        public double threatLoomDrive;
        /** Angular-size drive for the size (LPLC2) pool. */
        public double threatThetaDrive;
        /** Its sign picks the flee side. */
        public double threatSide;
        public double wallLoom;
        public String threatName = "";
    }
}
