// Stand-in for Cobblemon: InteractWheelOption (icon, tooltip, colour and press action of a wheel slot).
package com.cobblemon.mod.common.client.gui.interact.wheel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Only onPress has a getter here; Cobblemon's option exposes all four values.
 */
public class InteractWheelOption {
    private final ResourceLocation iconResource;
    private final String tooltipText;
    private final Function0<Vector3f> colour;
    private final Function0<Unit> onPress;

    public InteractWheelOption(ResourceLocation iconResource, String tooltipText, Function0<Vector3f> colour, Function0<Unit> onPress) {
        this.iconResource = iconResource;
        this.tooltipText = tooltipText;
        this.colour = colour;
        this.onPress = onPress;
    }

    public Function0<Unit> getOnPress() {
        return onPress;
    }
}
