// Stand-in for Minecraft 1.20.1 EntityModelLayers (class_5602): only the bee layer (its model is class_4495's).
package net.minecraft;

public class class_5602 {
    public static final class_5601 field_27682 = new class_5601(new class_2960("minecraft", "bee"), "main");
}
