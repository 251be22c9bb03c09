// Stand-in for Blaze3D RenderSystem (com.mojang.blaze3d.systems): keeps the render state in public fields; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import org.joml.Matrix4f;

public final class RenderSystem {
    public static class_5944 shader;
    public static final class_2960[] shaderTextures = new class_2960[12];
    public static final float[] shaderColor = {1f, 1f, 1f, 1f};
    public static boolean depthTest, cull = true, blend, blendFuncDefault, depthMask = true;
    public static Matrix4f projectionMatrix = new Matrix4f();

    private RenderSystem() {}

    public static void setShader(Supplier<class_5944> s) { shader = s.get(); }
    public static class_5944 getShader() { return shader; }
    public static void setShaderTexture(int unit, class_2960 id) { shaderTextures[unit] = id; }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    /**
     * Only the flag is set; the public RenderSystem switches OpenGL's depth test on here.
     */
    public static void enableDepthTest() { depthTest = true; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { blendFuncDefault = true; }
    public static void depthMask(boolean on) { depthMask = on; }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
}
