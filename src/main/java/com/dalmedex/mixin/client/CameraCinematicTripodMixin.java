package com.dalmedex.mixin.client;

import com.dalmedex.client.CameraModsBridge;
import com.dalmedex.client.CinematicClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves the camera to the cinematic anchor from {@link CinematicClient} at the end of camera
 * setup, unless a shared cinematic camera is already active.
 */
@Mixin(value = Camera.class, priority = 1500)
public abstract class CameraCinematicTripodMixin {

    @Shadow
    protected abstract void m_90581_(Vec3 pos);

    /**
     * Runs at the tail of setup so the anchor overrides whatever position setup chose.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void dalmedex$tripod(BlockGetter level, Entity entity, boolean detached,
                                  boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // A shared cinematic camera takes precedence, so this one leaves the camera alone.
        if (CameraModsBridge.cinematicActive()) {
            return;
        }
        Vec3 anchor = CinematicClient.cameraAnchor();
        // No anchor means no cinematic is placing the camera, and the normal position stays.
        if (anchor == null) {
            return;
        }
        m_90581_(anchor);
    }
}
