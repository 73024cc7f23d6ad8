/*
 * Adds an invoker to Camera, so any Camera cast to this interface can call its setPosition method
 * through dalmedex$setPosition.
 */
package com.dalmedex.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the camera's setPosition method.
 */
@Mixin(Camera.class)
public interface CameraPositionInvoker {

    @Invoker("setPosition")
    void dalmedex$setPosition(Vec3 pos);
}
