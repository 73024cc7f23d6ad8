package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Estado de la camara del Tuner: activa una tercera persona sobre la montura y la camara
 * orbita sola o a mano mientras este activa (la orbita la aplica TunerCameraOrbit).
 */
public final class TunerCamera {
    /** Grados por tick: un giro completo cada ~33 segundos. */
    private static final float AUTO_SPEED = 0.55f;

    /**
     * Static state, so the whole client shares one Tuner camera.
     */
    private static boolean active;
    private static CameraType previousView;
    private static float orbitYaw;
    private static float prevOrbitYaw;
    /** Control manual del jugador: yaw propio sumado a la orbita. */
    private static float manualYaw;

    private static boolean autoRotate = true;
    private static float pitchOffset;
    private static float zoom = 1f;

    private TunerCamera() {
    }

    /**
     * Does nothing when the camera is already active or the options or player are missing. Each
     * activation starts from a reset view but keeps the auto-rotate setting.
     */
    public static void activate() {
        if (active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ == null || mc.f_91074_ == null) return;
        active = true;
        // Saved so deactivate() can put back the player's own view mode.
        previousView = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        orbitYaw = 0f;
        prevOrbitYaw = 0f;
        manualYaw = 0f;
        pitchOffset = 0f;
        zoom = 1f;
    }

    public static void deactivate() {
        if (!active) return;
        active = false;
        Minecraft mc = Minecraft.m_91087_();
        // The view is restored only if one was captured, and previousView is cleared either way.
        if (mc.f_91066_ != null && previousView != null) {
            mc.f_91066_.m_92157_(previousView);
        }
        previousView = null;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isAutoRotate() {
        return autoRotate;
    }

    public static void setAutoRotate(boolean value) {
        autoRotate = value;
    }

    public static float getManualYaw() {
        return manualYaw;
    }

    public static void setManualYaw(float degrees) {
        manualYaw = degrees;
    }

    /** Manual: gira la camara a mano, acumulando un yaw propio sobre el orbital.
     *  Desactiva el auto-giro. */
    public static void addYaw(float degrees) {
        autoRotate = false;
        // % keeps the sign, so the result stays within (-360, 360).
        manualYaw = (manualYaw + degrees) % 360f;
    }

    public static void addPitch(float degrees) {
        pitchOffset = Mth.m_14036_(pitchOffset + degrees, -55f, 55f);
    }

    public static void zoomBy(double scroll) {
        // Positive scroll zooms in; zero or negative scroll zooms out. Ten steps in from 1 reach
        // about 0.349, which is clamped to 0.35.
        float factor = scroll > 0 ? 0.9f : 1f / 0.9f;
        zoom = Mth.m_14036_(zoom * factor, 0.35f, 3.0f);
    }

    /**
     * Leaves autoRotate and the active state as they are.
     */
    public static void resetView() {
        manualYaw = 0f;
        orbitYaw = 0f;
        prevOrbitYaw = 0f;
        pitchOffset = 0f;
        zoom = 1f;
    }

    public static float pitchOffset() {
        return pitchOffset;
    }

    public static float zoom() {
        return zoom;
    }

    /** Grados de la orbita total: auto + manual (lo consume TunerCameraOrbit). */
    public static float orbitDegrees(float partialTicks) {
        // orbitYaw is never wrapped, so interpolating between ticks never jumps back across 360.
        return Mth.m_14179_(partialTicks, prevOrbitYaw, orbitYaw) + manualYaw;
    }

    public static Vec3 orbitCenter(float partialTicks) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returns null when the player is not riding a PokemonEntity.
        if (player == null || !(player.m_20202_() instanceof PokemonEntity mount)) return null;
        // Interpolated between the previous tick and now, and aimed at the mount's mid-height.
        return new Vec3(
                Mth.m_14139_(partialTicks, mount.f_19790_, mount.m_20185_()),
                Mth.m_14139_(partialTicks, mount.f_19791_, mount.m_20186_()) + mount.m_20206_() * 0.5,
                Mth.m_14139_(partialTicks, mount.f_19792_, mount.m_20189_()));
    }

    public static void tick() {
        // Saved first, so the interpolation spans exactly this tick's step. The orbit freezes
        // while inactive or while auto-rotate is off.
        prevOrbitYaw = orbitYaw;
        if (active && autoRotate) {
            orbitYaw += AUTO_SPEED;
        }
    }
}
