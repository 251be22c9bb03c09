// Stand-in for Minecraft 1.20.1 ResourceManager (class_3300): a ResourceFactory; the client's default reads the classpath.
package net.minecraft;

@FunctionalInterface
public interface class_3300 extends class_5912 {
}
