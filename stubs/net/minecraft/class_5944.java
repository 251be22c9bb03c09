// Stand-in for Minecraft 1.20.1 ShaderProgram (class_5944): just a named program; nothing is compiled.
package net.minecraft;

public class class_5944 {
    public final String name;
    public class_5944(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
