// Stand-in for Minecraft 1.20.1 OverlayTexture (class_4608): the packed overlay uv (u | v << 16); v 10 = no hurt tint.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = pack(0, 10);
    private static int pack(int u, int v) { return u | v << 16; }
}
