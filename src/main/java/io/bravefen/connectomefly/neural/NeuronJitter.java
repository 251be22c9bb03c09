package io.bravefen.connectomefly.neural;

/** Per-neuron multiplicative drive spread, deterministic in the neuron id, to break
 *  lockstep between otherwise identical neurons. Shared by EscapeCircuit and
 *  SteeringCircuit so both layers draw from the same deterministic distribution. */
public final class NeuronJitter {
    private NeuronJitter() {}

    /** Multiplicative drive factor in [0.90, 1.10). */
    public static double of(String neuronId) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(neuronId.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The CRC32 value is non-negative, so h % 1000 lies in 0..999 and the factor is 0.90 to
        // 1.0998. The same id always yields the same factor.
        long h = crc.getValue();
        return 0.90 + 0.20 * (h % 1000L) / 1000.0;
    }
}
