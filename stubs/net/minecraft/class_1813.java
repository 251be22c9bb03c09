// Stand-in for Minecraft 1.20.1 MusicDiscItem (class_1813): a disc with the sound a jukebox plays.
package net.minecraft;

public class class_1813 extends class_1792 {
    public final class_3414 sound;

    public class_1813(class_3414 sound) {
        super(new class_1792.class_1793());
        this.sound = sound;
    }
}
