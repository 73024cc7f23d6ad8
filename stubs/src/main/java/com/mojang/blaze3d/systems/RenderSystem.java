// Stand-in for Minecraft: RenderSystem, the GL state it would set, kept as plain fields.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static ShaderInstance shader;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * Empty here, unlike Minecraft, where this sets the standard alpha blend function.
     */
    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }
}
