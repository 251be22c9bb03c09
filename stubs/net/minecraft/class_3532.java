// Stand-in for Minecraft 1.20.1 MathHelper (class_3532): the math helpers the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    public static float method_15363(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
    public static double method_15350(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
    /**
     * Exact Math.sin, where the game reads a precomputed sine table, so values differ slightly.
     */
    public static float method_15374(float a) { return (float) Math.sin(a); }
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    public static double method_15338(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
    public static float method_17821(float t, float a, float b) { return a + t * method_15393(b - a); }
    public static float method_48119(float x) { return (float) (1.0 / Math.sqrt(x)); }
    public static int method_48781(float t, int a, int b) { return a + (int) Math.floor(t * (b - a)); }
}
