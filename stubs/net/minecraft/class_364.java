// Stand-in for Minecraft 1.20.1 Element (class_364): a GUI element that may take mouse input.
package net.minecraft;

public interface class_364 {
    default boolean method_25401(double mouseX, double mouseY, double amount) { return false; }
}
