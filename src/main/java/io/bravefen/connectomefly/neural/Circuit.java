/*
 * Deserializes a neuron graph from JSON with Gson into public node and edge lists, which Gson
 * fills by matching JSON keys to field names; loadResource opens a bundled classpath resource as
 * UTF-8 and passes it to load.
 */
package io.bravefen.connectomefly.neural;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

/**
 * Connectome circuit: nodes and weighted directed edges, loaded from JSON.
 */
public final class Circuit {
    public List<Node> nodes;
    public List<Edge> edges;

    public static final class Node {
        public String id;            // neuron id
        public String cell_type;     // e.g. LC4 | LPLC2 | DNp01 | TTMn | ...
        public String role;          // sensory | descending | motor | vnc_intrinsic
        public String side;          // left | right | ...
        public int sign;             // +1 excitatory, -1 inhibitory
    }

    public static final class Edge {
        /**
         * Hold node ids; LifNetwork rejects any edge whose pre or post matches no node id.
         */
        public String pre;
        public String post;
        public double weight;
    }

    /**
     * Gson returns null for an empty reader, and a list absent from the JSON stays null.
     */
    public static Circuit load(Reader reader) {
        return new Gson().fromJson(reader, Circuit.class);
    }

    public static Circuit loadResource(String path) {
        InputStream in = Circuit.class.getResourceAsStream(path);
        // getResourceAsStream gives null when the path is not found, so fail here with the path.
        if (in == null) throw new IllegalStateException("bundled circuit resource missing: " + path);
        // try-with-resources closes the reader, and with it the stream, even if parsing throws.
        try (Reader reader = new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)) {
            return load(reader);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
