/*
 * At the end of every Camera.setup call, stores the detached flag in CameraViewState. For an
 * attached camera, it then asks RiderEyeOrbit for a replacement position built from the focused
 * entity, the current f_90552_ and the partial tick, and passes any non-null result to m_90581_.
 */
package com.dalmedex.mixin.client;

import com.dalmedex.client.CameraViewState;
import com.dalmedex.client.RiderEyeOrbit;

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
 * After camera setup, records the view state and lets RiderEyeOrbit move the attached eye of the focused entity.
 */
@Mixin(Camera.class)
public abstract class CameraViewStateMixin {

    @Shadow
    private Vec3 f_90552_;

    @Shadow
    protected abstract void m_90581_(Vec3 pos);

    @Inject(method = "setup", at = @At("TAIL"))
    private void dalmedex$orbitEye(BlockGetter level, Entity focusedEntity, boolean detached,
            boolean thirdPerson, float partialTick, CallbackInfo ci) {
        // Set before the detached check, so the stored state refreshes on every setup in both
        // modes.
        CameraViewState.set(detached);
        if (detached) {
            return;
        }
        // A null result leaves the position that setup produced unchanged.
        Vec3 orbited = RiderEyeOrbit.apply(focusedEntity, this.f_90552_, partialTick);
        if (orbited != null) {
            this.m_90581_(orbited);
        }
    }
}
