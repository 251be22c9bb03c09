package io.bravefen.connectomefly.neural;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Leaky-integrate-and-fire network over a {@link Circuit} subgraph: by default τ_M 20 ms,
 * τ_syn 5 ms, E_L/V_reset 0, V_thr 1, 2 ms refractory, integrated at dt = 0.5 ms with
 * Forward Euler, with exponentially decaying synaptic currents.
 *
 * Edge currents: every spike at a pre-synaptic neuron i adds weight × a per-edge boost ×
 * synGain to each post-synaptic neuron j's synaptic current I_syn[j], which decays with
 * τ_syn between spikes.
 *
 * The DNp01 → TTMn edge (a gap junction) is boosted 50×.
 */
public final class LifNetwork {

    // ----- network shape -----------------------------------------------
    /** Number of neurons. */
    public final int n;
    /** Neuron ids, index-aligned with all per-neuron arrays below. */
    public final String[] ids;
    /** Per-neuron node metadata (cell_type, role, side) — needed for gap-junction boost & masks. */
    public final String[] cellType, role, side;

    // ----- LIF parameters (Forward Euler, dt in ms) ---------------------
    /** τ_M — membrane time constant (default 20 ms). */
    public final double tauM;
    /** E_L — resting potential (default 0). */
    public final double vRest;
    /** V_thr — spike threshold (default 1). */
    public final double vTh;
    /** V_reset — post-spike reset (default 0). */
    public final double vReset;
    /** t_refrac — refractory period (default 2 ms). */
    public final double tRefrac;
    /** τ_syn — synaptic decay time constant (default 5 ms). */
    public final double tauSyn;
    /** dt — Forward Euler step in ms (default 0.5 ms). */
    public final double dt;

    /** Synaptic current gain into I_syn per spike (weight × gain). */
    public final double synGain;

    // ----- post-synaptic index lists (per pre-neuron) -------------------
    private final double synDecay;          // exp(-dt/tauSyn)
    /**
     * Duplicate pre→post edges are merged into one entry with summed weight.
     */
    private final int[][] outPost;          // outPost[i] = post-neuron indices
    private final double[][] outWeight;    // outWeight[i] = summed weights, boosts applied

    // ----- mutable per-step state (reused across step() calls) ----------
    /** Membrane potential per neuron; mutate directly if you want to set initial state. */
    public final double[] v;
    /** Per-neuron synaptic current (decays by exp(-dt/tauSyn) per step). */
    public final double[] iSyn;
    private final double[] refracTimer;     // remaining refractory time per neuron
    private final double[] propAcc;         // working buffer: per-post-neuron propagated current
    private final boolean[] spiked;         // last-step spike mask (returned by step())

    /** Extra per-edge weight multiplier, applied on top of the gap-junction boost. */
    public interface EdgeBoost { double boost(Circuit.Node pre, Circuit.Node post); }

    /**
     * Build an LIF network from a {@link Circuit} subgraph using the default parameters
     * (20 ms / 0 / 1 / 0 / 2 ms / 5 ms / dt 0.5 ms). A per-edge boost of 50× is applied
     * to the DNp01 → TTMn gap-junction edge.
     *
     * @param circuit    loaded circuit (from {@link Circuit#load})
     * @param synGain    multiplier on weight when integrating into I_syn
     * @param extraBoost optional extra per-edge multiplier, may be null
     */
    public LifNetwork(Circuit circuit, double synGain, EdgeBoost extraBoost) {
        this(circuit, /* tauM */ 20.0, /* vRest */ 0.0, /* vTh */ 1.0, /* vReset */ 0.0,
            /* tRefrac */ 2.0, /* tauSyn */ 5.0, synGain, /* dt */ 0.5, extraBoost);
    }

    public LifNetwork(Circuit circuit, double tauM, double vRest, double vTh, double vReset,
                      double tRefrac, double tauSyn, double synGain, double dt,
                      EdgeBoost extraBoost) {
        List<Circuit.Node> nodes = circuit.nodes;
        this.n = nodes.size();
        this.ids = new String[n]; this.cellType = new String[n];
        this.role = new String[n]; this.side = new String[n];
        Map<String, Integer> index = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            Circuit.Node node = nodes.get(i);
            ids[i] = node.id; cellType[i] = node.cell_type;
            role[i] = node.role; side[i] = node.side == null ? "" : node.side;
            // With duplicate ids, the later node wins, so edges resolve to the last node carrying
            // that id.
            index.put(node.id, i);
        }
        this.tauM = tauM; this.vRest = vRest; this.vTh = vTh;
        this.vReset = vReset; this.tRefrac = tRefrac; this.tauSyn = tauSyn;
        this.synGain = synGain; this.dt = dt;
        // With the defaults this is exp(-0.1) ≈ 0.905 per step.
        this.synDecay = Math.exp(-dt / tauSyn);

        // post[edge] list, grouped by pre-neuron; boost composed once here (not at step()).
        List<Map<Integer, Double>> merged = new ArrayList<>(n);
        for (int i = 0; i < n; i++) merged.add(new LinkedHashMap<>());
        for (Circuit.Edge e : circuit.edges) {
            Integer i = index.get(e.pre), j = index.get(e.post);
            // Edges naming an id absent from nodes fail construction instead of being dropped.
            if (i == null || j == null)
                throw new IllegalStateException("edge references unknown node: " + e.pre + " -> " + e.post);
            double boost = gapJunctionBoost(cellType[i], cellType[j]);
            if (extraBoost != null) boost *= extraBoost.boost(nodes.get(i), nodes.get(j));
            // Stored weights already include the boosts, and synGain is applied in step. For
            // example, DNp01→TTMn weight 2 is stored as 100, and with synGain 0.03 it adds 3.0 to
            // I_syn per spike.
            merged.get(i).merge(j, e.weight * boost, Double::sum);
        }
        this.outPost = new int[n][];
        this.outWeight = new double[n][];
        for (int i = 0; i < n; i++) {
            Map<Integer, Double> row = merged.get(i);
            int[] posts = new int[row.size()]; double[] weights = new double[row.size()];
            int k = 0;
            for (Map.Entry<Integer, Double> en : row.entrySet()) {
                posts[k] = en.getKey(); weights[k] = en.getValue(); k++;
            }
            this.outPost[i] = posts; this.outWeight[i] = weights;
        }

        this.v = new double[n]; this.iSyn = new double[n];
        this.refracTimer = new double[n]; this.propAcc = new double[n];
        this.spiked = new boolean[n];
        // v starts at rest; iSyn and the refractory timers start at 0.
        Arrays.fill(v, vRest);
    }

    /**
     * The DNp01 → TTMn gap-junction edge is treated as a very-low-resistance path:
     * its weight is boosted 50×.
     */
    private static double gapJunctionBoost(String preType, String postType) {
        return "DNp01".equals(preType) && "TTMn".equals(postType) ? 50.0 : 1.0;
    }

    /**
     * Advance the network one Forward Euler step.
     *
     * @param iExt external drive per neuron (indexed like {@link #ids}).
     * @return the spike mask of this step, per neuron (the same array is reused each step).
     */
    public boolean[] step(double[] iExt) {
        for (int i = 0; i < n; i++) {
            // Decay and the refractory countdown happen before integration, so spikes propagated
            // last step arrive here already scaled by synDecay once.
            iSyn[i] *= synDecay;
            refracTimer[i] -= dt;
        }

        // τ_M dv/dt = -(v - V_rest) + I_syn + I_ext
        boolean any = false;
        for (int i = 0; i < n; i++) {
            // The timer is set after its decrement, so with 2 ms at dt 0.5 a neuron is frozen for
            // 3 steps and integrates again on the 4th. While frozen, v is held at vReset.
            boolean active = refracTimer[i] <= 0.0;
            if (active) {
                double dv = (dt / tauM) * (-(v[i] - vRest) + iSyn[i] + iExt[i]);
                v[i] += dv;
                if (v[i] >= vTh) {
                    spiked[i] = true; any = true;
                    v[i] = vReset; refracTimer[i] = tRefrac;
                } else spiked[i] = false;
            } else spiked[i] = false;
        }

        // Synaptic currents: fold every spike's weight into the per-post total,
        // then scale by synGain before adding into iSyn.
        if (any) {
            // Propagation runs after every neuron has updated, so a spike influences others only
            // from the next step.
            Arrays.fill(propAcc, 0.0);
            for (int i = 0; i < n; i++) {
                if (!spiked[i]) continue;
                int[] posts = outPost[i]; double[] weights = outWeight[i];
                for (int k = 0; k < posts.length; k++) propAcc[posts[k]] += weights[k];
            }
            for (int j = 0; j < n; j++) if (propAcc[j] != 0.0) iSyn[j] += propAcc[j] * synGain;
        }
        return spiked;
    }

    // ----- mask helpers (used by callers to build iExt once) -------------
    public boolean[] roleMask(String wanted) {
        boolean[] mask = new boolean[n];
        // Neurons with a null role never match.
        for (int i = 0; i < n; i++) mask[i] = wanted.equals(role[i]);
        return mask;
    }

    public boolean[] cellTypeMask(String wanted) {
        boolean[] mask = new boolean[n];
        for (int i = 0; i < n; i++) mask[i] = wanted.equals(cellType[i]);
        return mask;
    }

    public boolean[] sideMask(String wanted) {
        boolean[] mask = new boolean[n];
        for (int i = 0; i < n; i++) mask[i] = wanted.equals(side[i]);
        return mask;
    }

    public double synDecay() { return synDecay; }
}
