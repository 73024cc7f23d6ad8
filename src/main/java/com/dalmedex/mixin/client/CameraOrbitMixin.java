/*
 * Hooks the end of camera setup to swing the camera around TunerCamera's orbit center by its
 * current angle, adding that angle to the first value given to m_90572_ before m_90581_ places the
 * camera at the rotated point.
 */
package com.dalmedex.mixin.client;

import com.dalmedex.client.CameraModsBridge;
import com.dalmedex.client.TunerCamera;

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
 * When TunerCamera is active and the camera is detached, rotates the camera
 * position around the TunerCamera orbit center and adjusts yaw to match.
 */
@Mixin(value = Camera.class, priority = 1500)
public abstract class CameraOrbitMixin {

    @Shadow private Vec3 f_90552_;
    @Shadow private float f_90558_;
    @Shadow private float f_90557_;
    @Shadow protected abstract void m_90572_(float yaw, float pitch);
    @Shadow protected abstract void m_90581_(Vec3 pos);

    @Inject(method = "setup", at = @At("TAIL"))
    private void dalmedex$tunerOrbit(BlockGetter level, Entity entity, boolean detached,
                                      boolean thirdPersonMirrored, float partialTick, CallbackInfo ci) {
        if (!TunerCamera.isActive() || !detached) return;
        // Leave the camera alone while a cinematic camera is active.
        if (CameraModsBridge.cinematicActive()) return;
        Vec3 pivot = TunerCamera.orbitCenter(partialTick);
        if (pivot == null) return;
        float deg = TunerCamera.orbitDegrees(partialTick);
        // Angles within 0.01 of a whole turn, such as 720 or -360, leave a remainder near zero and
        // change nothing.
        if (Math.abs(deg % 360f) < 0.01f) return;

        double rad = Math.toRadians(deg);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        Vec3 rel = f_90552_.m_82546_(pivot);
        // Standard rotation of two components of rel by deg; at 90 degrees cos is 0 and sin is 1,
        // so (a, b) becomes (-b, a), while f_82480_ is carried over unchanged.
        double nx = rel.f_82479_ * cos - rel.f_82481_ * sin;
        double nz = rel.f_82479_ * sin + rel.f_82481_ * cos;

        m_90572_(f_90558_ + deg, f_90557_);
        m_90581_(pivot.m_82520_(nx, rel.f_82480_, nz));
    }
}
