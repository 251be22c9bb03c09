package io.bravefen.connectomefly.neural;

/**
 * LIF steering wrapper: left/right descending-neuron drive → left/right VNC motor-neuron
 * spike counts. The caller pulses {@link #drive(double)} once per tick.
 *
 * Edges out of right-side descending and VNC-intrinsic neurons are boosted by
 * RIGHT_SIDE_BOOST.
 */
public final class SteeringCircuit {

    // ---- gain ----------------------------------------------------------
    public static final double STEERING_GAIN = 2.0;

    // Weight boost on edges from right-side descending / VNC-intrinsic neurons.
    public static final double RIGHT_SIDE_BOOST = 2.0;

    // Synaptic gain passed to LifNetwork.
    public static final double SYN_GAIN = 0.1;

    // ---- timing ----------------------------------------------------------
    public static final int STEPS_PER_TICK = 100;                     // ×0.5 ms = 50 ms

    private final LifNetwork net;
    private final double[] jitter;
    private final boolean[] leftDn, rightDn, leftMotor, rightMotor;
    private final double[] iExt;

    /** Left and right MN spike counts published after the most recent
     *  {@link #drive(double)} call — caller scales them into turn degrees. */
    public int lastLeftMotor;
    public int lastRightMotor;

    public SteeringCircuit(Circuit circuit) {
        // This multiplies onto the DNp01→TTMn gap-junction boost rather than replacing it.
        this.net = new LifNetwork(circuit, SYN_GAIN, (pre, post) -> {
            // Edges out of right-side descending and VNC-intrinsic neurons get RIGHT_SIDE_BOOST.
            if ("right".equals(pre.side)
                && ("descending".equals(pre.role) || "vnc_intrinsic".equals(pre.role)))
                return RIGHT_SIDE_BOOST;
            return 1.0;
        });
        boolean[] dn = net.roleMask("descending");
        boolean[] left = net.sideMask("left");
        boolean[] right = net.sideMask("right");
        boolean[] motor = net.roleMask("motor");
        this.leftDn = new boolean[net.n]; this.rightDn = new boolean[net.n];
        this.leftMotor = new boolean[net.n]; this.rightMotor = new boolean[net.n];
        this.jitter = new double[net.n];
        this.iExt = new double[net.n];
        for (int i = 0; i < net.n; i++) {
            leftDn[i] = dn[i] && left[i];
            rightDn[i] = dn[i] && right[i];
            leftMotor[i] = motor[i] && left[i];
            rightMotor[i] = motor[i] && right[i];
            // Only descending neurons get a nonzero jitter, so they are the only ones receiving
            // external drive.
            jitter[i] = (leftDn[i] || rightDn[i]) ? NeuronJitter.of(net.ids[i]) : 0.0;
        }
    }

    /**
     * Runs one tick of descending drive: a positive {@code side} drives the left DNs,
     * a negative one the right DNs, scaled by STEERING_GAIN; zero drives neither.
     * Motor spike counts land in lastLeftMotor / lastRightMotor.
     */
    public void drive(double side) {
        // The magnitude of side scales the drive. For example, side 1 gives left 2.0 and side -0.5
        // gives right 1.0, each times its jitter.
        double leftDrive  = Math.max(0.0,  side) * STEERING_GAIN;
        double rightDrive = Math.max(0.0, -side) * STEERING_GAIN;
        for (int i = 0; i < net.n; i++) {
            double d = leftDn[i] ? leftDrive : (rightDn[i] ? rightDrive : 0.0);
            iExt[i] = d * jitter[i];
        }
        int lm = 0, rm = 0;
        // Network state persists across drive calls, so earlier ticks' drive still influences
        // these counts.
        for (int s = 0; s < STEPS_PER_TICK; s++) {
            boolean[] spiked = net.step(iExt);
            for (int i = 0; i < net.n; i++) {
                if (!spiked[i]) continue;
                // Only motor neurons with side "left" or "right" are counted; others spike
                // uncounted.
                if (leftMotor[i]) lm++;
                else if (rightMotor[i]) rm++;
            }
        }
        this.lastLeftMotor = lm; this.lastRightMotor = rm;
    }

}
