// Stand-in for Minecraft 1.20.1 GameOptions (class_315): the HUD-hidden flag and the text background opacity.
package net.minecraft;

public class class_315 {
    public boolean field_1842;                  // hudHidden (F1)
    public boolean backgroundForChatOnly = true;
    public double textBackgroundOpacity = 0.5;

    /** The fallback while backgrounds are for chat only (the default), else the opacity option. */
    public float method_19343(float fallback) { return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity; }
}
