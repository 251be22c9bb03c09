// Stand-in for Minecraft 1.20.1 WallMountLocation (class_2738).
package net.minecraft;

public enum class_2738 { field_12475, field_12471 }
