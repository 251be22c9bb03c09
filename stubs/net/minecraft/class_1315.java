// Stand-in for Minecraft 1.20.1 EntityData (class_1315): passed along, holds nothing here.
package net.minecraft;

public class class_1315 {
}
