// Stand-in for Minecraft 1.20.1 GameRenderer (class_757): hands out the position/tex/color shader program.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");
    public static class_5944 method_34543() { return POSITION_TEX_COLOR; }
}
