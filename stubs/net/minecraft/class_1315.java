// Stand-in for Minecraft 1.20.1 EntityData (class_1315, an interface): passed along, holds nothing here.
package net.minecraft;

public interface class_1315 {
}
