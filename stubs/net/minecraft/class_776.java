// Stand-in for Minecraft 1.20.1 BlockRenderManager (class_776): renders any block state as one unit cube on the block atlas.
package net.minecraft;

import standin.Recorder;

public class class_776 {
    private static final class_630.class_628 CUBE = new class_630.class_628(0, 0, 0, 0, 0, 16, 16, 16, 0, 0, 0, false, 64, 32);

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vcp, int light, int overlay) {
        Recorder.log.add("block " + state);
        CUBE.method_32089(matrices.method_23760(), vcp.getBuffer(class_1921.method_23578(class_1059.field_5275)),
                light, overlay, 1f, 1f, 1f, 1f);
    }
}
