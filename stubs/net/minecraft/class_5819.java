// Stand-in for Minecraft 1.20.1 Random (class_5819), on java.util.Random.
package net.minecraft;

/**
 * Only five of the game's Random methods exist here, each passing straight to java.util.Random.
 */
public interface class_5819 {
    boolean method_43056();
    float method_43057();
    double method_43058();
    int method_43048(int bound);
    double method_43059();

    static class_5819 method_43047() { return method_43049(new java.util.Random().nextLong()); }

    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            public boolean method_43056() { return r.nextBoolean(); }
            public float method_43057() { return r.nextFloat(); }
            public double method_43058() { return r.nextDouble(); }
            public int method_43048(int bound) { return r.nextInt(bound); }
            public double method_43059() { return r.nextGaussian(); }
        };
    }
}
