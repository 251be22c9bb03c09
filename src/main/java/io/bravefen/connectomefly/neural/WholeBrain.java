package io.bravefen.connectomefly.neural;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Whole-brain spiking model: every neuron of the loaded connectome as a leaky integrate-and-fire
 * unit with an exponential synaptic current and spike adaptation, wired over a CSR graph.
 *
 * <p>A daemon worker integrates in real time (1 ms steps) and publishes each ~66 ms window's
 * readout as a fresh {@link Loco}. Drive comes from ambient Poisson kicks onto the sensory and
 * descending neurons, the per-channel sensory bus ({@link #setBus}) and the compass heading input
 * ({@link #setCompassInput}). Kenyon-cell &rarr; MBON synapses are plastic, gated by the PAM and
 * PPL1 dopamine output populations.</p>
 *
 * <p>The worker stops when {@link #keepAlive()} has not been called for 5 s. Running instances
 * are counted in {@link #running()}.</p>
 */
public final class WholeBrain {

    // ===== neuron parameters =====
    private static final float TAU_M        = 20f;   // tau membrane (ms)
    private static final float V_TH         = 1f;    // normalized threshold
    private static final float V_RESET      = 0f;
    private static final float T_REFRAC     = 2f;    // ms
    private static final float TAU_SYN      = 5f;    // ms, exponential synapse
    private static final float DRIVE_RATE   = 0.001f; // ambient kicks per sensory neuron per step
    private static final float DRIVE_AMP    = 10f;   // current kick per drive event
    private static final float DN_DRIVE_RATE = 0.004f; // ambient kicks per descending neuron per step
    private static final float SYN_MULT     = 2.2f;  // synaptic gain
    private static final float SENS_MULT    = 4.0f;  // extra multiplier for sensory-source edges
    private static final float INH_MULT     = 1.1f;  // extra gain for inhibitory (negative) edges
    private static final float ADAPT_INC    = 0.4f;  // adaptation increment per spike of a non-sensory neuron
    private static final float ADAPT_TAU    = 250f;  // ms
    private static final boolean ADAPT_SENS = false; // whether sensory neurons adapt too
    private static final float BUS_RATE     = 0.05f;  // kicks per channel neuron per step at bus value 1
    // ===== integration =====
    private static final float DT = 1f;              // ms
    /**
     * Per-step synaptic decay, exp(-1/5). The current falls to about 37% after 5 steps.
     */
    private static final float DECAY  = (float) Math.exp(-DT / TAU_SYN);                 // 0.81873076
    /**
     * Forward-Euler gain: each step the membrane moves 5% of the way toward g - a.
     */
    private static final float K      = DT / TAU_M;          // 0.05
    /**
     * Per-step adaptation decay, exp(-1/250).
     */
    private static final float ADECAY = (float) Math.exp(-DT / (double) ADAPT_TAU);      // 0.996008
    /**
     * This comes to 2 steps. It is at least 1 so that the ring has a slot and the modulo in step()
     * is never by zero.
     */
    private static final int RDEPTH = Math.max(1, Math.round(T_REFRAC / DT)); // 2
    // worker pacing
    private static final int    MAX_STEPS_PER_LOOP   = 120;   // catch-up burst bound per loop (steps)
    private static final long   REPORT_MS            = 66;    // ~15 Hz Loco publish

    // ===== shared, loaded once per JVM =====

    /** The loaded model: CSR graph + neuron labels, shared by all instances. */
    public static final class Data {
        /** Neuron count. */
        public final int n;
        /** Synapse count. */
        public final int nEdges;
        /** CSR row pointers, length {@code n+1}. */
        public final int[] indptr;
        /** CSR destination neuron indices, length {@code nEdges}. */
        public final int[] indices;
        /** Per-edge weight, with the circuit gains applied at load. */
        public final float[] weight;
        /** Nonzero for sensory neurons (the ambient drive targets). */
        public final byte[] sensory;
        /** Descending population: {@code 0} none, {@code 1} left, {@code 2} right. */
        public final byte[] dnclass;
        /** {@link #sensory} indices, for the ambient drive. */
        public final int[] sensIdx;
        /** {@link #dnclass} != 0 indices, for the baseline-noise drive. */
        public final int[] dnIdx;
        /** Sensory channel names (brain_channels.json keys). */
        public final String[] chanNames;
        /** channel index &rarr; its sensory-neuron indices. */
        public final int[][] chanIdx;
        /** Neuron &rarr; first channel index listing it, or {@code -1}. */
        public final byte[] neuronChan;
        /** Output population names (brain_outputs.json keys). */
        public String[] outNames = new String[0];
        public String[] outLabels = new String[0];
        /** Neuron indices per output population (capped at 63 at load: {@link #neuronOutMask} is a {@code long} bitmask). */
        public int[][] outIdx = new int[0][];
        /** Neuron &rarr; bitmask of the output populations containing it. */
        public long[] neuronOutMask;

        public int out(String name) {
            for (int i = 0; i < outNames.length; i++) if (outNames[i].equals(name)) return i;
            return -1;
        }

        /** brain_compass.json: the EPG compass neurons. */
        public int[] epgIdx = new int[0];
        /** Per neuron: an EPG's preferred heading (rad), NaN for every other neuron. */
        public float[] epgAngle = new float[0];
        /** Mushroom body: Kenyon-cell mask. */
        public boolean[] isKC;
        public byte[] mbonClass;           // 0 neutral / 1 mbon_avoid / 2 mbon_approach, per neuron
        public int[] plastPos;             // edge -> plastic slot, -1 fixed
        public int nPlastic;
        public int[] plastTarget, plastSource; // slot -> MBON target / KC source
        /**
         * Per-edge product of the circuit gains from {@code brain_circuit_gains.json} (each overridable via
         * {@code -Dconnectomefly.gain.<name>}), or {@code null} when every gain is 1. Already applied to {@link #weight}.
         */
        public float[] edgeGain;
        /** Load summary of the applied gains; empty when none. */
        public String circuitGainNote = "";

        Data(int n, int nEdges, int[] indptr, int[] indices, float[] weight, byte[] sensory,
             byte[] dnclass, String[] chanNames, int[][] chanIdx) {
            this.n = n; this.nEdges = nEdges; this.indptr = indptr; this.indices = indices; this.weight = weight;
            this.sensory = sensory; this.dnclass = dnclass; this.chanNames = chanNames; this.chanIdx = chanIdx;
            List<Integer> s = new ArrayList<>(), d = new ArrayList<>();
            for (int i = 0; i < n; i++) { if (sensory[i] != 0) s.add(i); if (dnclass[i] != 0) d.add(i); }
            sensIdx = s.stream().mapToInt(Integer::intValue).toArray();
            dnIdx = d.stream().mapToInt(Integer::intValue).toArray();
            neuronChan = new byte[n];
            Arrays.fill(neuronChan, (byte) -1);
            // When a neuron is listed under several channels, the first channel wins. Out-of-range
            // indices are skipped here.
            for (int c = 0; c < chanIdx.length; c++)
                for (int i : chanIdx[c]) if (i >= 0 && i < n && neuronChan[i] < 0) neuronChan[i] = (byte) c;
        }

        public int channel(String name) {
            for (int i = 0; i < chanNames.length; i++) if (chanNames[i].equals(name)) return i;
            return -1;
        }
    }

    /**
     * One integration window's readout, published as a snapshot. Rates are means per step;
     * {@link #turnBias} lies in [-1, 1].
     */
    public static final class Loco {
        /** {@code (dnRight - dnLeft) / (dnTotal + 8)}. */
        public final float turnBias;
        /** Mean descending spikes per step, both sides together. */
        public final float walkDrive;
        /** Mean total spikes per step. */
        public final float activity;
        /** Per-channel mean spikes per step ({@link Data#chanNames} order). */
        public final float[] chanSpikes;
        /** Simulation rate this window, informational. */
        public final float stepsPerSec;
        /** Mean per-step spikes of the left and right descending populations. */
        public final float dnLeft;
        public final float dnRight;
        /** Mean per-step spikes of every output population this window, indexed by {@link Data#out}. */
        public float[] outRate = new float[0];
        /** Per-output baseline rate (slow EMA while the population is not active). */
        public float[] outBase = new float[0];

        /** Compass heading from the EPG spikes (mean resultant), or NaN when no EPG spiked. */
        public float compassAngle = Float.NaN;
        /** Heading-tuning strength 0..1 (0 = isotropic, ~1 = locked to compassAngle). */
        public float compassAmp;
        /** Mean EPG spikes per step. */
        public float epgRate;
        /** Mushroom body: mean KC&rarr;MBON weight scale per class; 1 = untrained. */
        public float memAvoid = 1f, memApproach = 1f;

        Loco(float turnBias, float walkDrive, float activity, float[] chanSpikes, float stepsPerSec,
             float dnLeft, float dnRight) {
            this.turnBias = turnBias; this.walkDrive = walkDrive; this.activity = activity;
            this.chanSpikes = chanSpikes; this.stepsPerSec = stepsPerSec;
            this.dnLeft = dnLeft; this.dnRight = dnRight;
        }
    }

    // ===== bookkeeping =====

    private static final Object LOAD_LOCK = new Object();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    /** Instances currently running (diagnostic, shared across instances). */
    public static int running() { return RUNNING.get(); }

    private static volatile Data shared;

    /** Loads (once, lazily) and returns the shared model; blocks on the first call. */
    public static Data data() throws IOException {
        Data d = shared;
        if (d != null) return d;
        synchronized (LOAD_LOCK) {
            // Re-check under the lock so that concurrent first callers load the file only once.
            // The unlocked read above is valid only because shared is volatile.
            if (shared != null) return shared;
            long t0 = System.currentTimeMillis();
            byte[] raw;
            try (InputStream in = WholeBrain.class.getResourceAsStream("/data/connectomefly/fullbrain.bin.gz")) {
                // Only the binary graph is required; each JSON table below is skipped when it is
                // absent.
                if (in == null) throw new IOException("fullbrain.bin.gz missing from the mod");
                try (GZIPInputStream gz = new GZIPInputStream(in, 65536)) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream(27_262_976);
                    byte[] buf = new byte[65536];
                    for (int r; (r = gz.read(buf)) > 0; ) bo.write(buf, 0, r);
                    raw = bo.toByteArray();
                }
            }
            // The layout is n, nEdges, indptr[n+1], indices[nEdges], weight[nEdges], sensory[n],
            // padding, then dnclass[n], all little-endian. The int and float views start at the
            // current position but never move it, hence the explicit position bumps after each.
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int n = b.getInt(), nEdges = b.getInt();
            int[] indptr = new int[n + 1];
            b.asIntBuffer().get(indptr);
            b.position(b.position() + 4 * (n + 1));
            int[] indices = new int[nEdges];
            b.asIntBuffer().get(indices);
            b.position(b.position() + 4 * nEdges);
            float[] weight = new float[nEdges];
            b.asFloatBuffer().get(weight);
            b.position(b.position() + 4 * nEdges);
            byte[] sensory = new byte[n];
            b.get(sensory);
            // Padding to the next 4-byte boundary. For n = 10, (-10 % 4 + 4) % 4 = 2 bytes; for n
            // = 12 it is 0. The preceding b.get(sensory) has already advanced the position by n.
            b.position(b.position() + (-n % 4 + 4) % 4); // pad to 4-byte alignment
            byte[] dnclass = new byte[n];
            b.get(dnclass);

            // sensory channel table
            String[] names = new String[0];
            int[][] idx = new int[0][];
            try (InputStream in = WholeBrain.class.getResourceAsStream("/data/connectomefly/brain_channels.json")) {
                if (in != null) {
                    com.google.gson.JsonObject json = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
                    // Channel order follows the key order of the JSON object. Both bus values and
                    // chanSpikes use this order.
                    names = json.keySet().toArray(new String[0]);
                    idx = new int[names.length][];
                    for (int c = 0; c < names.length; c++) {
                        JsonArray arr = json.getAsJsonArray(names[c]);
                        idx[c] = new int[arr.size()];
                        for (int k = 0; k < arr.size(); k++) idx[c][k] = arr.get(k).getAsInt();
                    }
                }
            }
            Data model = new Data(n, nEdges, indptr, indices, weight, sensory, dnclass, names, idx);

            // output populations (brain_outputs.json)
            try (InputStream in = WholeBrain.class.getResourceAsStream("/data/connectomefly/brain_outputs.json")) {
                if (in != null) {
                    com.google.gson.JsonObject json = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8),
                        com.google.gson.JsonObject.class);
                    List<String> popNames = new ArrayList<>(json.keySet());
                    // The cap keeps every population's bit index within 0..62 of the long mask.
                    // Later keys beyond 63 are dropped.
                    if (popNames.size() > 63) popNames = popNames.subList(0, 63); // neuronOutMask is a long bitmask
                    model.outNames = popNames.toArray(new String[0]);
                    model.outLabels = new String[popNames.size()];
                    model.outIdx = new int[popNames.size()][];
                    model.neuronOutMask = new long[n];
                    for (int o = 0; o < popNames.size(); o++) {
                        com.google.gson.JsonObject pop = json.getAsJsonObject(popNames.get(o));
                        model.outLabels[o] = pop.get("label").getAsString();
                        JsonArray arr = pop.getAsJsonArray("idx");
                        model.outIdx[o] = new int[arr.size()];
                        for (int k = 0; k < arr.size(); k++) {
                            int id = arr.get(k).getAsInt();
                            model.outIdx[o][k] = id;
                            // Out-of-range ids stay in outIdx but get no mask bit, so they never
                            // count toward a population's spikes.
                            if (id >= 0 && id < n) model.neuronOutMask[id] |= 1L << o;
                        }
                    }
                }
            }

            // Circuit gains: every src -> dst edge of each circuit whose gain isn't 1 is multiplied by it;
            // overlapping circuits compose multiplicatively.
            try (InputStream in = WholeBrain.class.getResourceAsStream("/data/connectomefly/brain_circuit_gains.json")) {
                if (in != null) {
                    com.google.gson.JsonObject json = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8),
                        com.google.gson.JsonObject.class);
                    StringBuilder note = new StringBuilder();
                    for (String c : json.keySet()) {
                        com.google.gson.JsonObject o = json.getAsJsonObject(c);
                        float gain = o.get("gain").getAsFloat();
                        String ov = System.getProperty("connectomefly.gain." + c);
                        if (ov != null) gain = Float.parseFloat(ov);
                        // The comparison is exact. A gain of exactly 1, from the file or from an
                        // override, skips the circuit and gives it no entry in the note.
                        if (gain == 1.0f) continue; // gain 1 leaves the weights unchanged
                        boolean[] src = new boolean[n], dst = new boolean[n]; // membership masks
                        for (com.google.gson.JsonElement el : o.getAsJsonArray("src")) { int s = el.getAsInt(); if (s >= 0 && s < n) src[s] = true; }
                        for (com.google.gson.JsonElement el : o.getAsJsonArray("dst")) { int d2 = el.getAsInt(); if (d2 >= 0 && d2 < n) dst[d2] = true; }
                        // edgeGain is allocated only when some circuit's gain differs from 1. It
                        // stays null otherwise, and the weights are then left untouched.
                        if (model.edgeGain == null) { model.edgeGain = new float[nEdges]; Arrays.fill(model.edgeGain, 1f); }
                        int ne = 0;
                        for (int i = 0; i < n; i++) if (src[i])
                            for (int e = indptr[i]; e < indptr[i + 1]; e++) if (dst[indices[e]]) { model.edgeGain[e] *= gain; ne++; }
                        note.append(c).append(" x").append(gain).append(" (").append(ne).append(" synapses); ");
                    }
                    model.circuitGainNote = note.toString();
                    // apply the product of all gains to the weights once
                    if (model.edgeGain != null)
                        for (int e = 0; e < nEdges; e++) weight[e] *= model.edgeGain[e];
                    System.out.println("[connectomefly] circuit gains: " + (note.length() == 0 ? "none" : note));
                }
            }

            // Compass EPGs with their preferred headings, plus the mushroom body's plastic KC&rarr;MBON synapses.
            try (InputStream in = WholeBrain.class.getResourceAsStream("/data/connectomefly/brain_compass.json")) {
                if (in != null) {
                    com.google.gson.JsonObject json = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8),
                        com.google.gson.JsonObject.class);
                    // angle is read in parallel with epg, by position.
                    JsonArray e = json.getAsJsonArray("epg"), ang = json.getAsJsonArray("angle");
                    model.epgIdx = new int[e.size()];
                    model.epgAngle = new float[n];
                    // NaN marks every non-EPG neuron, and step() relies on that to skip them when
                    // accumulating the heading.
                    Arrays.fill(model.epgAngle, Float.NaN);
                    for (int k = 0; k < e.size(); k++) {
                        int i = e.get(k).getAsInt();
                        model.epgIdx[k] = i;
                        if (i >= 0 && i < n) model.epgAngle[i] = ang.get(k).getAsFloat();
                    }
                    // Mushroom body: which cells are Kenyon cells / MBONs, and which KC&rarr;MBON synapses are plastic.
                    model.isKC = new boolean[n];
                    for (com.google.gson.JsonElement el : json.getAsJsonArray("kc")) {
                        int i = el.getAsInt(); if (i >= 0 && i < n) model.isKC[i] = true; }
                    boolean[] isMbon = new boolean[n];
                    for (com.google.gson.JsonElement el : json.getAsJsonArray("mbon")) {
                        int i = el.getAsInt(); if (i >= 0 && i < n) isMbon[i] = true; }
                    model.mbonClass = new byte[n];
                    { int avoid = model.out("mbon_avoid"), appr = model.out("mbon_approach");
                      if (avoid >= 0) for (int i : model.outIdx[avoid]) model.mbonClass[i] = 1;
                      // Approach is written after avoid, so a neuron listed in both populations
                      // gets class 2.
                      if (appr  >= 0) for (int i : model.outIdx[appr])  model.mbonClass[i] = 2; }
                    model.plastPos = new int[nEdges];
                    Arrays.fill(model.plastPos, -1);
                    int np = 0;
                    for (int i = 0; i < n; i++)
                        if (model.isKC[i])
                            for (int s = indptr[i]; s < indptr[i + 1]; s++)
                                if (isMbon[indices[s]]) model.plastPos[s] = np++;
                    model.nPlastic = np;
                    model.plastTarget = new int[np]; model.plastSource = new int[np];
                    // The second pass fills the slot-to-source and slot-to-target maps, because np
                    // is only known after the first pass.
                    for (int i = 0; i < n; i++) if (model.isKC[i])
                        for (int s = indptr[i]; s < indptr[i + 1]; s++)
                            if (model.plastPos[s] >= 0) { model.plastTarget[model.plastPos[s]] = indices[s]; model.plastSource[model.plastPos[s]] = i; }
                    System.out.println("[connectomefly] compass: " + model.epgIdx.length + " EPGs; mushroom body: " + np + " plastic KC->MBON synapses");
                }
            }
            // The model is assigned last, after every table is built and the gains are applied to
            // the weights. Readers of the volatile field therefore never see a half-built Data,
            // and the in-place weight scaling happens only once per JVM.
            shared = model;
            System.out.println("[connectomefly] whole brain loaded: " + n + " neurons, " + nEdges
                + " synapses, " + names.length + " sensory channels, "
                + (System.currentTimeMillis() - t0) + " ms");
            return shared;
        }
    }

    // ===== instance state (touched by the worker thread only, but for model) =====
    private volatile Data model;     // set by the worker, read by setBus and ready on the game thread
    private float[] volts, isyn, adapt;
    private int[] spk;               // current tick's spiker list (reused)
    private int[][] refBuf;          // RDEPTH x n ring of the last spikers
    private int[] refN;
    private int refCur;
    private int[] chanSpikeAcc;      // per-channel spike counts this window
    private int[] outSpikeAcc;       // per-output-population spike counts this window
    private float[] outBase;         // slow per-population baseline EMA (transient threshold)
    private boolean[] outActive;     // currently above baseline
    private float[] plastScale;      // per KC&rarr;MBON synapse weight multiplier
    private float[] kcTrace;         // per-neuron KC activity trace (eligibility)
    private int[] kcList;            // KCs with plastic synapses (cached)
    private float pamLP, ppl1LP;     // dopamine channel lowpass (output-spike units)
    private float pamBase = -1, ppl1Base = -1;
    private int plastTick;
    private int pamOut = -1, ppl1Out = -1; // output population ids for pam / ppl1
    private static final float KC_INC    = 0.34f;  // trace increment per KC spike
    private static final float PLASTICITY_EVERY  = 20f; // plasticity interval, steps
    private static final float TRACE_DECAY = (float) Math.exp(-DT / 1500.0); // per-step KC trace decay
    private static final float ETA       = 0.06f;
    private static final float FORGET    = 0.00002f;
    private static final float PAM_FLOOR = 0.4f, PAM_SCALE = 2.0f;
    private static final float PPL1_FLOOR = 0.04f, PPL1_SCALE = 0.12f;
    private final SplittableRandom rng = new SplittableRandom();

    // cross-thread handoff: bus = per-channel array swapped by setBus; loco = the snapshot the worker publishes each window
    private volatile float[] bus = new float[0];
    /** Compass input set by {@link #setCompassInput}; NaN heading or strength 0 = no heading drive. */
    private volatile float compassHeading = Float.NaN;
    private volatile float compassStrength;
    private float[] epgDrive; // per-EPG drive buffer, worker-thread only

    private volatile Loco loco;
    private volatile boolean running;
    private volatile long lastKeepAlive = System.nanoTime();
    private Thread thread;
    private final String label;

    public WholeBrain(String label) { this.label = label; }

    /** The latest readout, or {@code null} before the first ~66 ms window lands. */
    public Loco loco() { return loco; }

    public boolean ready() { return model != null && running; }

    /** The loaded model once the worker has loaded it, else null. */
    public Data dataOrNull() { return model; }

    /** Resets the 5 s keep-alive watchdog of the worker. */
    public void keepAlive() { lastKeepAlive = System.nanoTime(); }

    /**
     * Sensory bus drive: per-channel values (keys are {@link Data#chanNames}), clamped to [0, 1].
     * Ignored until the model is loaded.
     */
    public void setBus(Map<String, Float> values) {
        Data d = model;
        if (d == null) return;
        // A fresh array is built and swapped in whole, so the worker, which reads bus once per
        // loop, never sees a partly filled one.
        float[] b = new float[d.chanNames.length];
        for (int c = 0; c < b.length; c++) {
            Float value = values.get(d.chanNames[c]);
            // an absent channel is 0
            b[c] = value == null ? 0f : Math.max(0f, Math.min(1f, value));
        }
        bus = b;
    }

    /** Compass input: heading (rad) and its strength, clamped to [0, 1]. */
    public void setCompassInput(float headingRad, float strength) {
        compassHeading = headingRad;
        compassStrength = Math.max(0f, Math.min(1f, strength));
    }

    public void start() {
        // thread is never cleared, so a second start, including one after stop or after the
        // watchdog exit, does nothing.
        if (thread != null) return;
        running = true;
        // Incremented here and decremented exactly once by run(), either on load failure or when
        // the loop exits.
        RUNNING.incrementAndGet();
        thread = new Thread(this::run, "connectome-fly brain " + label);
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
    }

    public void stop() { running = false; }

    private void run() {
        // The load runs on the worker thread, so start() never blocks. Until it finishes, model is
        // null and setBus is ignored.
        try { model = data(); }
        catch (Exception e) { System.err.println("[connectomefly] whole brain failed to load: " + e); running = false; RUNNING.decrementAndGet(); return; }
        final int n = model.n;
        volts = new float[n]; isyn = new float[n]; adapt = new float[n]; spk = new int[n];
        refBuf = new int[RDEPTH][n]; refN = new int[RDEPTH];
        chanSpikeAcc = new int[model.chanNames.length];
        outSpikeAcc = new int[model.outNames.length];
        outBase = new float[model.outNames.length];
        outActive = new boolean[model.outNames.length];
        // -1 marks a baseline that no window has seeded yet.
        Arrays.fill(outBase, -1f);
        if (model.nPlastic > 0) {
            plastScale = new float[model.nPlastic]; Arrays.fill(plastScale, 1f);
            kcTrace = new float[n]; pamOut = model.out("pam"); ppl1Out = model.out("ppl1");
        }

        long lastWall = System.nanoTime(), lastPost = lastWall;
        double simCarry = 0;
        long dnL = 0, dnR = 0, accSteps = 0, spkAcc = 0;
        while (running) {
            long now = System.nanoTime();
            if (now - lastKeepAlive > 5_000_000_000L) break; // host gone for 5 s: stop burning the core
            // simCarry holds owed simulation time in ms, and only whole DT steps are taken. For
            // example, 2.7 ms elapsed gives 2 steps and carries 0.7 ms into the next loop.
            simCarry += (now - lastWall) / 1e6; lastWall = now;
            int steps = (int) Math.floor(simCarry / DT);
            // The cap bounds the work done in one loop but drops no time: only the steps run are
            // subtracted from simCarry. After a 500 ms stall, 120 steps run and 380 ms stay owed,
            // which later loops work off at up to 120 steps each.
            if (steps > MAX_STEPS_PER_LOOP) steps = MAX_STEPS_PER_LOOP;
            simCarry -= steps * DT;
            float[] bus = this.bus;
            long[] dnC = new long[2];
            for (int s = 0; s < steps; s++) spkAcc += step(bus, dnC);
            dnL += dnC[0]; dnR += dnC[1]; accSteps += steps;

            // Publishes at most once per REPORT_MS and only after at least one step, so each
            // divisor below is nonzero.
            if ((now - lastPost) / 1_000_000L >= REPORT_MS && accSteps > 0) {
                long tot = dnL + dnR;
                float[] chan = new float[chanSpikeAcc.length];
                for (int c = 0; c < chan.length; c++) { chan[c] = (float) chanSpikeAcc[c] / accSteps; chanSpikeAcc[c] = 0; }
                // The +8 damps the bias when there are few spikes and keeps it strictly inside
                // (-1, 1). For example, dnR = 12 and dnL = 4 give 8 / 24 = 0.33.
                Loco l = new Loco(
                    tot > 0 ? (float) (dnR - dnL) / (tot + 8) : 0f,
                    (float) tot / accSteps,
                    (float) spkAcc / accSteps,
                    chan,
                    accSteps * 1e9f / (now - lastPost),
                    (float) dnL / accSteps, (float) dnR / accSteps);
                // output-population rates per step
                float[] rates = new float[outSpikeAcc.length];
                float[] bases = new float[outSpikeAcc.length];
                for (int o = 0; o < outSpikeAcc.length; o++) {
                    float r = (float) outSpikeAcc[o] / accSteps;
                    outSpikeAcc[o] = 0;
                    // active = well above the population's own drifting baseline
                    if (outBase[o] < 0) outBase[o] = r;
                    // Active means above 1.8 times the baseline plus an offset that grows with
                    // population size up to 0.02 at 20 neurons. For example, with baseline 0.1 and
                    // 10 neurons the threshold is 0.18 + 0.01 = 0.19.
                    boolean active = r > outBase[o] * 1.8f + 0.02f * Math.min(1f, model.outIdx[o].length / 20f);
                    // The baseline follows the rate only while the population is inactive, so a
                    // burst never raises its own threshold. At 0.02 per ~66 ms window the time
                    // constant is about 50 windows, or ~3.3 s.
                    if (!active) outBase[o] += (r - outBase[o]) * 0.02f; // ~3 s baseline EMA
                    outActive[o] = active;
                    rates[o] = r;
                    bases[o] = outBase[o];
                }
                l.outRate = rates;
                l.outBase = bases;
                if (epgAcc > 0) {
                    l.compassAngle = (float) Math.atan2(epgSinAcc, epgCosAcc);
                    // The mean resultant length is 1 when every EPG spike came from one heading
                    // and near 0 when the headings cancel.
                    l.compassAmp = (float) (Math.hypot(epgCosAcc, epgSinAcc) / epgAcc);
                    l.epgRate = (float) epgAcc / accSteps;
                }
                // Cleared every window, so a window with no EPG spikes leaves compassAngle NaN.
                epgSinAcc = 0; epgCosAcc = 0; epgAcc = 0;
                if (plastScale != null) { // memory strength {avoid, approach}: mean KC&rarr;MBON scale by class
                    double sa = 0, sp = 0; int na = 0, np = 0;
                    byte[] mc = model.mbonClass;
                    for (int p = 0; p < plastScale.length; p++) {
                        byte cls = mc[model.plastTarget[p]];
                        if (cls == 1) { sa += plastScale[p]; na++; }
                        else if (cls == 2) { sp += plastScale[p]; np++; }
                    }
                    // 1 for a class that has no plastic synapses.
                    l.memAvoid = na > 0 ? (float) (sa / na) : 1f; l.memApproach = np > 0 ? (float) (sp / np) : 1f;
                }
                // Every Loco field, including outRate and the compass and memory values, is filled
                // before this volatile write. After publication the object is never touched again.
                loco = l;
                dnL = dnR = accSteps = spkAcc = 0;
                lastPost = now;
            }
            if (steps == 0) {
                // caught up with real time: wait briefly before the next step
                try { Thread.sleep(1); } catch (InterruptedException e) { break; }
            }
        }
        // ready() reports false from here on.
        running = false;
        RUNNING.decrementAndGet();
    }

    /** Mushroom-body learning. Every step low-passes the PAM and PPL1 output spike counts; every 20 steps,
     *  each dopamine channel that rises clearly above its own drifting baseline depresses the KC&rarr;MBON
     *  synapses of strongly active KCs: PAM those onto avoid-class MBONs, PPL1 those onto approach-class
     *  MBONs. All scales relax slowly back toward 1. */
    private void plasticity(int pamNow, int ppl1Now) {
        float[] tr = kcTrace;
        pamLP += (pamNow - pamLP) * 0.01f;   // ~100-step lowpass
        ppl1LP += (ppl1Now - ppl1LP) * 0.01f;
        // The lowpass runs every step, while gating, learning and trace decay run only once every
        // 20 steps.
        if (++plastTick < PLASTICITY_EVERY) return;
        plastTick = 0;
        // -1 marks unseeded baselines. Both are seeded from the first 20-step evaluation, before
        // any gate can open.
        if (pamBase < 0) { pamBase = pamLP; ppl1Base = ppl1LP; }
        // A gate opens only by the amount the lowpass exceeds the larger of 1.8 times its baseline
        // and a floor. For example, pamBase 0.5 and pamLP 1.5 give threshold 0.9 and excess 0.6,
        // which scales to a gate of 0.3 after division by PAM_SCALE below.
        float pamGate = Math.max(0f, pamLP - Math.max(pamBase * 1.8f, PAM_FLOOR));
        float ppl1Gate = Math.max(0f, ppl1LP - Math.max(ppl1Base * 1.8f, PPL1_FLOOR));
        // A baseline drifts only while its gate is closed, so sustained dopamine keeps the gate
        // open instead of being absorbed.
        if (pamGate <= 0f) pamBase += (pamLP - pamBase) * 0.01f;
        if (ppl1Gate <= 0f) ppl1Base += (ppl1LP - ppl1Base) * 0.01f;
        pamGate = Math.min(1f, pamGate / PAM_SCALE);
        ppl1Gate = Math.min(1f, ppl1Gate / PPL1_SCALE);
        // The trace decay owed for 20 steps is applied in one go: exp(-20/1500) is about 0.9868.
        float decayPow = (float) Math.pow(TRACE_DECAY, PLASTICITY_EVERY);
        int[] src = model.plastSource, tgt = model.plastTarget;
        byte[] mc = model.mbonClass;
        float[] sc = plastScale;
        // While a gate is open, only KCs whose trace exceeds the mean plus 1.5 sd (at least 0.5) are eligible.
        float eligMin = 0.5f;
        if (pamGate > 0f || ppl1Gate > 0f) {
            // The list of distinct source KCs is built the first time a gate opens and reused
            // afterwards.
            if (kcList == null) { kcList = Arrays.stream(src).distinct().toArray(); }
            double m = 0, m2 = 0;
            for (int i : kcList) { m += tr[i]; m2 += tr[i] * tr[i]; }
            // Population variance over the distinct KCs. The max(0, ...) guards against a slightly
            // negative value from rounding.
            m /= kcList.length; double sd = Math.sqrt(Math.max(0, m2 / kcList.length - m * m));
            // The eligibility cutoff is the mean plus 1.5 sd, but never below 0.5. When no gate is
            // open it stays at 0.5 and is not used.
            eligMin = (float) Math.max(0.5, m + 1.5 * sd);
        }
        for (int s = 0; s < sc.length; s++) {
            float v = sc[s];
            if (pamGate > 0f || ppl1Gate > 0f) {
                float trace = tr[src[s]];
                if (trace > eligMin) {
                    byte c = mc[tgt[s]];
                    // Per unit trace and gate, PAM depresses by ETA*0.12 = 0.0072 and PPL1 by
                    // ETA*4 = 0.24. For example, PPL1 gate 1 with trace 1 scales v by 0.76.
                    if (c == 1 && pamGate > 0f) v *= 1f - (ETA * 0.12f) * trace * pamGate;      // PAM depresses avoid MBONs
                    else if (c == 2 && ppl1Gate > 0f) v *= 1f - (ETA * 4.0f) * trace * ppl1Gate; // PPL1 depresses approach MBONs
                }
            }
            // Each 20-step pass relaxes the scale toward 1 by 0.00002 of the gap.
            v += (1f - v) * FORGET;
            // The floor of 0.05 keeps every plastic scale positive. This means the scaling in step()
            // never flips an edge's sign.
            sc[s] = Math.max(0.05f, v);
        }
        for (int i = 0; i < tr.length; i++) {
            // flush small traces to zero so the decay never runs into subnormals
            if (tr[i] > 0f) tr[i] = tr[i] < 0.01f ? 0f : tr[i] * decayPow;
        }
    }

    /** {avoidMean, approachMean} memory strength: weight scale per MBON class, 1.0 untrained. */
    public float[] memory() {
        Loco l = loco;
        return l == null ? new float[]{1f, 1f} : new float[]{l.memAvoid, l.memApproach};
    }

    /** {pamMean, pamBaseline, ppl1Mean, ppl1Baseline}: the smoothed dopamine channels and their baselines. */
    public float[] dopamine() { return new float[]{pamLP, pamBase, ppl1LP, ppl1Base}; }

    private double epgSinAcc, epgCosAcc; private long epgAcc; // per-window compass accumulator (vector mean)

    /**
     * One 1 ms step: decay and integrate, inject the drive, clamp refractory neurons, then spike and
     * propagate over the CSR graph. Adds left/right descending spikes to {@code dn[0]/dn[1]}; returns the spike count.
     */
    private int step(float[] bus, long[] dn) {
        final int n = model.n;
        final float[] v = volts, g = isyn, a = adapt;
        // (1) decay currents and adaptation, integrate the membrane
        for (int i = 0; i < n; i++) { g[i] *= DECAY; a[i] *= ADECAY; v[i] += K * (g[i] - a[i] - v[i]); }
        // (2) ambient sensory drive: expected DRIVE_RATE*n Poisson kicks/tick,
        //     stochastically rounded, uniform over the sensory neurons
        float ex = DRIVE_RATE * model.sensIdx.length; int k = (int) ex; if (rng.nextFloat() < ex - k) k++;
        int[] sens = model.sensIdx;
        for (int s = 0; s < k; s++) g[sens[rng.nextInt(sens.length)]] += DRIVE_AMP;
        //     plus the same for the descending population
        ex = DN_DRIVE_RATE * model.dnIdx.length; k = (int) ex; if (rng.nextFloat() < ex - k) k++;
        int[] dns = model.dnIdx;
        for (int s = 0; s < k; s++) g[dns[rng.nextInt(dns.length)]] += DRIVE_AMP;
        // (2b) compass: each EPG fires with probability 0.15 * strength * tuning, tuned to headings
        //      whose cosine to its preferred one exceeds 0.3
        float cstr = compassStrength, h = compassHeading;
        if (cstr > 0f && !Float.isNaN(h) && model.epgIdx.length > 0) {
            float base = cstr * 0.15f;
            int[] epgIdx = model.epgIdx;
            float[] drv = epgDrive;
            if (drv == null || drv.length != epgIdx.length) { drv = new float[epgIdx.length]; epgDrive = drv; }
            for (int e = 0; e < epgIdx.length; e++) {
                float c = (float) Math.cos(model.epgAngle[epgIdx[e]] - h);
                // Tuning is zero unless the cosine exceeds 0.3, then rises linearly to 1. A cosine
                // of 0.65 gives 0.5, so the per-step fire probability is 0.075 * strength.
                float tune = c > 0.3f ? (c - 0.3f) / 0.7f : 0f;
                float rate = base * tune;
                if (rate > 0f && rng.nextFloat() < rate) g[epgIdx[e]] += DRIVE_AMP;
            }
        }
        // (2c) bus drive: BUS_RATE * value kicks per channel neuron
        for (int c = 0; c < bus.length && c < model.chanIdx.length; c++) {
            if (bus[c] <= 0f) continue;
            int[] ci = model.chanIdx[c];
            ex = BUS_RATE * ci.length * bus[c]; k = (int) ex; if (rng.nextFloat() < ex - k) k++;
            for (int s = 0; s < k; s++) g[ci[rng.nextInt(ci.length)]] += DRIVE_AMP;
        }
        // (3) neurons that spiked in the last RDEPTH steps stay clamped at reset (refractory)
        for (int r = 0; r < RDEPTH; r++) { int[] pr = refBuf[r]; int pn = refN[r]; for (int q = 0; q < pn; q++) v[pr[q]] = V_RESET; }
        // (4) threshold scan -> spike, reset, adapt, spread over CSR, count
        int nSpk = 0;
        final int[] indptr = model.indptr, indices = model.indices;
        final float[] w = model.weight;
        final byte[] sensory = model.sensory, dnclass = model.dnclass, neuronChan = model.neuronChan;
        final long[] outMask = model.neuronOutMask;
        final boolean[] isKC = model.isKC; final int[] plastPos = model.plastPos; final float[] scales = plastScale;
        final float[] epgAngle = model.epgAngle; final boolean hasEpg = epgAngle != null && epgAngle.length == n;
        int pamNow = 0, ppl1Now = 0;
        for (int i = 0; i < n; i++) {
            if (v[i] >= V_TH) {
                v[i] = V_RESET; spk[nSpk++] = i;
                int e0 = indptr[i], e1 = indptr[i + 1];
                // Sensory sources spread with gain 2.2*4 = 8.8. Inhibitory edges get an extra 1.1,
                // which gives 2.42, or 9.68 from a sensory source.
                float mult = sensory[i] != 0 ? SYN_MULT * SENS_MULT : SYN_MULT;
                float multInh = mult * INH_MULT;
                // scales is non-null only when there are plastic synapses, which implies that isKC
                // was filled from the compass file.
                if (scales != null && isKC[i]) {
                    // KC spike: bump its trace, scale the plastic edges
                    kcTrace[i] = Math.min(1f, kcTrace[i] + KC_INC);
                    for (int e = e0; e < e1; e++) {
                        float wt = w[e]; int p = plastPos[e]; if (p >= 0) wt *= scales[p];
                        // Spread currents land in g, which only reaches the membrane at step (1)
                        // of the next tick. So the order of the scan never lets a spike trigger
                        // another spike in the same step.
                        g[indices[e]] += wt > 0 ? wt * mult : wt * multInh;
                    }
                } else {
                    for (int e = e0; e < e1; e++) {
                        float wt = w[e];
                        g[indices[e]] += wt > 0 ? wt * mult : wt * multInh;
                    }
                }
                if (hasEpg && !Float.isNaN(epgAngle[i])) { epgCosAcc += Math.cos(epgAngle[i]); epgSinAcc += Math.sin(epgAngle[i]); epgAcc++; }
                // With ADAPT_SENS false, sensory neurons never accumulate adaptation.
                if (ADAPT_SENS || sensory[i] == 0) a[i] += ADAPT_INC;
                if (dnclass[i] == 1) dn[0]++; else if (dnclass[i] == 2) dn[1]++;
                byte c = neuronChan[i];
                if (c >= 0) chanSpikeAcc[c]++;
                // neuronOutMask stays null when no outputs file was loaded.
                long mask = outMask == null ? 0 : outMask[i];
                while (mask != 0) { int o = Long.numberOfTrailingZeros(mask); outSpikeAcc[o]++; mask &= mask - 1;
                    if (o == pamOut) pamNow++; else if (o == ppl1Out) ppl1Now++; }
            }
        }
        // Called every step; the method itself throttles the learning.
        if (scales != null) plasticity(pamNow, ppl1Now);
        // (5) advance the refractory ring: this tick's spikers block the next RDEPTH ticks
        int[] cur = refBuf[refCur]; System.arraycopy(spk, 0, cur, 0, nSpk);
        refN[refCur] = nSpk; refCur = (refCur + 1) % RDEPTH;
        return nSpk;
    }
}
