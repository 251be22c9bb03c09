package io.bravefen.connectomefly.neural;

/**
 * The escape circuit: LC4/LPLC1 (rate) + LPLC2 (size) → DNp01 → TTMn.
 *
 * Sensory drive comes from live loom and angular-size signals; a TTMn spike signals
 * a jump.
 */
public final class EscapeCircuit {

    // ---- drive gains ----------------------------------------------------
    /** Rate-pool drive = loom × gain × jitter. */
    public static final double SENSORY_GAIN = 8.0;
    /** Size-pool drive = θ × gain × jitter. */
    public static final double SIZE_GAIN = 3.1999999999999997;
    /** Below this loom the fly is not perceiving motion → no size drive even if θ is large. */
    public static final double MOTION_EPS = 0.02;

    /** 100 × dt (0.5 ms) = 50 ms, one game tick. */
    public static final int STEPS_PER_TICK = 100;

    /**
     * All per-neuron arrays are index-aligned with net.ids.
     */
    private final LifNetwork net;
    private final double[] sensoryJitter;
    private final double[] iExt;
    private final boolean[] isTtmn, isDn, isSensory, rateMask, sizeMask;

    /** Result of one control tick. */
    public static final class TickResult {
        public boolean ttmnFired;          // TTMn spiked this tick
        public int sensorySpikes;
        public int dnSpikes;
        public int totalSpikes;
    }

    private final TickResult result = new TickResult();

    public EscapeCircuit(Circuit circuit) {
        // No extra boost is passed, so only LifNetwork's DNp01→TTMn gap-junction boost applies.
        this.net = new LifNetwork(circuit, /* synGain */ 0.03, null);

        this.sensoryJitter = new double[net.n];
        this.iExt = new double[net.n];
        this.isTtmn = new boolean[net.n];
        this.isDn = new boolean[net.n];
        this.isSensory = new boolean[net.n];
        this.rateMask = new boolean[net.n];
        this.sizeMask = new boolean[net.n];

        boolean[] sensoryMask = net.roleMask("sensory");
        for (int i = 0; i < net.n; i++) {
            isSensory[i] = sensoryMask[i];
            // Non-sensory neurons get jitter 0. Multiplying by jitter zeroes their external drive
            // in both tick paths.
            sensoryJitter[i] = sensoryMask[i] ? NeuronJitter.of(net.ids[i]) : 0.0;
            isTtmn[i] = "TTMn".equals(net.cellType[i]);
            // Any type starting with "DNp" counts as a DN. run checks TTMn first, so a TTMn spike
            // is never also counted as a DN spike.
            isDn[i] = net.cellType[i] != null && net.cellType[i].startsWith("DNp");
            String ct = net.cellType[i];
            rateMask[i] = sensoryMask[i] && ("LC4".equals(ct) || "LPLC1".equals(ct));
            sizeMask[i] = sensoryMask[i] && "LPLC2".equals(ct);
        }
    }

    /**
     * One game tick (STEPS_PER_TICK LIF steps): loom drives the rate pool (LC4, LPLC1),
     * θ the size pool (LPLC2); the size drive is gated off while loom is at or below
     * MOTION_EPS.
     */
    public TickResult tick(double rateSig, double sizeSig) {
        return tickGains(rateSig, sizeSig, SENSORY_GAIN, SIZE_GAIN);
    }

    /** Same as {@link #tick(double, double)} with caller-supplied gains. */
    public TickResult tickGains(double rateSig, double sizeSig,
                                double rateGain, double sizeGain) {
        // Below the motion threshold the size pool gets nothing, however large θ is.
        double size = (rateSig > MOTION_EPS) ? sizeSig : 0.0;
        for (int i = 0; i < net.n; i++) {
            // For example, loom 0.1 and θ 0.5 give 0.8 to LC4/LPLC1 and 1.6 to LPLC2, each times
            // its jitter. Other sensory types get no drive on this path.
            iExt[i] = (rateMask[i] ? rateSig * rateGain : 0.0)
                + (sizeMask[i] ? size * sizeGain : 0.0);
            iExt[i] *= sensoryJitter[i];
        }
        return run();
    }

    /**
     * Unlike tickGains, this drives every sensory type, LPLC2 included, and applies no MOTION_EPS
     * gate.
     */
    public TickResult tick(double loom) {
        // Single-signal entry: the loom drives every sensory neuron.
        for (int i = 0; i < net.n; i++) {
            iExt[i] = loom * SENSORY_GAIN * sensoryJitter[i];
        }
        return run();
    }

    private TickResult run() {
        // result is reused across ticks. ttmnFired only records that TTMn spiked, not how often.
        result.ttmnFired = false;
        result.sensorySpikes = 0;
        result.dnSpikes = 0;
        result.totalSpikes = 0;

        for (int s = 0; s < STEPS_PER_TICK; s++) {
            // Membrane state carries over between ticks. The returned mask is reused, so it is
            // read before the next step.
            boolean[] spiked = net.step(iExt);
            for (int i = 0; i < net.n; i++) {
                if (!spiked[i]) continue;
                result.totalSpikes++;
                if (isTtmn[i]) result.ttmnFired = true;
                else if (isDn[i]) result.dnSpikes++;
                else if (isSensory[i]) result.sensorySpikes++;
            }
        }
        return result;
    }
}
