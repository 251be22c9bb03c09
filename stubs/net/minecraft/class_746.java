// Stand-in for Minecraft 1.20.1 ClientPlayerEntity (class_746): mirrors the server player each client tick.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_3222 mirrored;

    public class_746(class_638 world, class_3222 mirrored) {
        super(world, mirrored.method_5477().getString());
        this.mirrored = mirrored;
        mirror();
    }

    /** Copies the server player's position, angles and hand. */
    public void mirror() {
        field_6014 = method_23317(); field_6036 = method_23318(); field_5969 = method_23321();
        method_5814(mirrored.method_23317(), mirrored.method_23318(), mirrored.method_23321());
        method_36456(mirrored.method_36454());
        method_36457(mirrored.method_36455());
        field_6241 = mirrored.field_6241;
        method_5728(mirrored.method_5624());
        method_31548().main[method_31548().field_7545] = mirrored.method_6047();
    }
}
