// Stand-in for Minecraft 1.20.1 LocalDifficulty (class_1266): passed along, holds nothing here.
package net.minecraft;

public class class_1266 {
}
