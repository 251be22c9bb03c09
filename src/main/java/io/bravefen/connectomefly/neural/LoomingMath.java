package io.bravefen.connectomefly.neural;

/**
 * Looming geometry: angular size, its growth rate, and visual-field weighting.
 */
public final class LoomingMath {

    /** Distance floor so the angular size stays finite as d → 0. */
    public static final double MIN_DISTANCE = 0.05;

    /** Vision cone (deg off bearing): full gain up to 140°, blind beyond 165°, linear in between. */
    public static final double VISION_FULL_DEG = 140.0;
    public static final double VISION_BLIND_DEG = 165.0;

    /** Apparent (cross-section) radius used to size flat surfaces like walls. */
    public static final double WALL_APPARENT_RADIUS = 0.5;

    private LoomingMath() {}

    /** θ = 2·atan(radius / d): angular size in radians. */
    public static double angularSize(double distBlocks, double apparentRadius) {
        double d = Math.max(distBlocks, MIN_DISTANCE);
        // The floor caps θ: at d = 0 with radius 0.5, θ = 2·atan(10) ≈ 2.94 rad, just under π.
        return 2.0 * Math.atan(apparentRadius / d);
    }

    /**
     * dθ/dt: finite-difference growth rate of the angular size per unit of dt,
     * clamped at zero (shrinking reads as 0). Returns 0 when dt is not positive.
     */
    public static double translateLooming(double thetaPrev, double thetaNow, double dt) {
        if (dt <= 0) return 0.0;
        return Math.max(0.0, (thetaNow - thetaPrev) / dt);
    }

    /**
     * Visual-field weight by bearing off the heading: 1 within VISION_FULL_DEG, 0 beyond
     * VISION_BLIND_DEG, linear in between.
     */
    public static double visualFieldGain(double bearingDegToThreat) {
        // Folds any bearing into [0, 180]. For example, -200° becomes 160°, which gives a weight
        // of (165 − 160) / 25 = 0.2.
        double b = Math.abs(((bearingDegToThreat + 180.0) % 360.0 + 360.0) % 360.0 - 180.0);
        if (b <= VISION_FULL_DEG) return 1.0;
        if (b >= VISION_BLIND_DEG) return 0.0;
        return (VISION_BLIND_DEG - b) / (VISION_BLIND_DEG - VISION_FULL_DEG);
    }

    /**
     * Signed elevation (deg) of a point pair: dy over the horizontal range.
     */
    public static double elevationDeg(double dy, double horizontalDist) {
        // The horizontal floor keeps a point straight above at about +90° instead of dividing by
        // zero.
        return Math.toDegrees(Math.atan2(dy, Math.max(horizontalDist, 1e-6)));
    }

    /**
     * Blends the horizontal field weight toward 1 as |elevation| rises: unchanged at
     * the horizon, full weight straight up or down, so objects directly above or below
     * the fly are seen regardless of bearing.
     */
    public static double visualFieldGain3d(double bearingDeg, double elevationDeg) {
        // For example, at 45° elevation and a rear bearing with gain 0, w = 0.5 and the result is
        // 0.5.
        double w = Math.max(0.0, Math.min(1.0, Math.abs(elevationDeg) / 90.0));
        return (1.0 - w) * visualFieldGain(bearingDeg) + w;
    }
}
