// Stand-in for Minecraft 1.20.1 OrderedText (class_5481): one laid-out line; here it simply wraps its string.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String asString();
    static class_5481 of(String s) { return () -> s; }
}
