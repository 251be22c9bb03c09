package io.bravefen.connectomefly.entity;

/** The rules of her taxes and needs: the sign each sensed Kind pulls her with, how hard, and when she eats or drinks. */
public final class Taxis {
    /** Hunger (her food level) at or below which she eats sugar she touches; thirst at which she drinks. */
    static final float HUNGRY = 16f, THIRSTY = 8f;
    /** What a meal adds to her hunger bar and a drink takes off thirst. */
    static final float MEAL = 8f, DRINK = 12f;
    /** Ticks her IPCs fire after a meal (about a minute); she ignores food meanwhile. */
    static final int SATED = 1200;
    /** Ticks she leaves bitter food alone after tasting it. */
    static final int BITTER_MEMORY = 6000;

    private Taxis() {}

    /** +1 draws her to a Kind, -1 pushes her away, 0 leaves her be. Dry ground pushes only in the "dry" box. */
    public static int sign(FlyMind.Kind k, String box, boolean thirsty, boolean bitterTasted) {
        return switch (k) {
            case FOOD, LURE, LIGHT, FAN -> 1;
            case BITTER -> bitterTasted ? -1 : 1;
            case DAMP -> thirsty ? 1 : 0;
            case LAVA, POND, SNOW, CO2, GEOSMIN -> -1;
            case DRY -> "dry".equals(box) ? -1 : 0;
            default -> 0;
        };
    }

    /** How hard a source of strength s pulls or pushes: food (and untasted bitter food) by hunger and not while
     *  sated, a lure more when hungry; a push grows fast (as the cube) as she nears the source, geosmin's (the square) near it beats any food's pull. */
    public static float weight(FlyMind.Kind k, int sign, float s, float hunger, boolean sated) {
        if (sign < 0) return k == FlyMind.Kind.GEOSMIN ? 3f * s * s : 3f * s * s * s;
        return switch (k) {
            case FOOD, BITTER -> sated ? 0f : s * Math.min(1.5f, (20f - hunger) / 4f);
            case LURE -> s * (0.6f + Math.min(1f, (20f - hunger) / 10f));
            default -> s;
        };
    }

    /** How close (blocks) she walks up to an attracting source before she stands. */
    static double stopDistance(FlyMind.Kind k) {
        return k == FlyMind.Kind.FAN || k == FlyMind.Kind.LIGHT ? 2.0 : k == FlyMind.Kind.LURE ? 1.5 : 0.9;
    }

    public static boolean eats(float hunger, int satTicks) { return hunger <= HUNGRY && satTicks == 0; }

    public static boolean drinks(float thirst) { return thirst >= THIRSTY; }
}
