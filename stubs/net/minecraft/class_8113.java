// Stand-in for Minecraft 1.20.1 DisplayEntity (class_8113) and BlockDisplayEntity (class_8113.class_8115):
// a display takes its transformation and interpolation from NBT; a block display also its block_state.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    public float[] transformation = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public int interpolationDuration, startInterpolation;

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    @Override protected void method_5693() {}

    @Override protected void method_5749(class_2487 nbt) {
        class_2499 t = nbt.method_10554("transformation", 5);
        // Only a 16-float matrix is read, while Minecraft also accepts the decomposed translation,
        // rotations and scale form.
        if (t.size() == 16) for (int i = 0; i < 16; i++) transformation[i] = t.method_10604(i);
        interpolationDuration = nbt.method_10550("interpolation_duration");
        startInterpolation = nbt.method_10550("start_interpolation");
    }

    @Override protected void method_5652(class_2487 nbt) {
        class_2499 t = new class_2499();
        for (float f : transformation) t.add(class_2494.method_23244(f));
        nbt.method_10566("transformation", t);
        nbt.method_10569("interpolation_duration", interpolationDuration);
        nbt.method_10569("start_interpolation", startInterpolation);
    }

    public static class class_8115 extends class_8113 {
        public String blockName = "minecraft:air";

        public class_8115(class_1299<?> type, class_1937 world) { super(type, world); }

        @Override protected void method_5749(class_2487 nbt) {
            super.method_5749(nbt);
            // Only the block name is kept, while Minecraft also reads the state's Properties.
            if (nbt.method_10545("block_state")) blockName = nbt.method_10562("block_state").method_10558("Name");
        }

        @Override protected void method_5652(class_2487 nbt) {
            super.method_5652(nbt);
            class_2487 bs = new class_2487();
            bs.method_10582("Name", blockName);
            nbt.method_10566("block_state", bs);
        }
    }
}
