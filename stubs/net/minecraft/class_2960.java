// Stand-in for Minecraft 1.20.1 Identifier (class_2960): a namespace:path id.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    public class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }
    /**
     * Unlike the game, which rejects characters outside its allowed set, this stub accepts any
     * string, and ":x" gives an empty namespace where the game gives minecraft.
     */
    public class_2960(String id) {
        int i = id.indexOf(':');
        this.namespace = i < 0 ? "minecraft" : id.substring(0, i);
        this.path = i < 0 ? id : id.substring(i + 1);
    }
    public String method_12836() { return namespace; }
    public String method_12832() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    /**
     * The game orders by path first and then namespace; this stub compares the whole
     * namespace:path string.
     */
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
