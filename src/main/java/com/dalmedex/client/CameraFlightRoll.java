package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;

import java.util.Locale;

import net.minecraft.world.entity.Entity;

import org.slf4j.LoggerFactory;

/**
 * First-person camera roll derived from the mount's pilot roll
 * ({@link FlightData#pilotRollRadians}), scaled by the configured factor.
 */
public final class CameraFlightRoll {
    private CameraFlightRoll() {}

    /**
     * Set by every degrees() call and read by debugReport(), so the log explains why the last roll
     * was or wasn't 0.
     */
    private static String lastReason = "-";
    private static long lastLogMs;

    /**
     * Throttled (once per second) trace of the last roll decision. Enable
     * {@code debugCameraRoll} in the config to see it.
     *
     * @param firstPerson result of {@link CameraViewState#firstPerson()}
     * @param roll        the degrees applied to the camera this call
     */
    public static void debugReport(boolean firstPerson, float roll) {
        if (!DalmeDexConfig.debugCameraRoll()) return;
        long now = System.currentTimeMillis();
        // Logs at most one line per 1000 ms. The first call logs at once, because lastLogMs starts
        // at 0.
        if (now - lastLogMs < 1000L) return;
        lastLogMs = now;
        LoggerFactory.getLogger("DalmeDex").info(
                "[camera-roll] primeraPersona={} roll={} motivo={}",
                firstPerson,
                String.format(Locale.ROOT, "%.2f", roll),
                firstPerson ? lastReason : "vista en tercera persona");
    }

    /**
     * @param rider       the local player
     * @param partialTick event partial tick, so the roll stays in sync with
     *                    the lerped bank visual
     * @return extra roll in degrees, 0 when not mounted or disabled
     */
    public static float degrees(Entity rider, float partialTick) {
        // Every early exit records its reason before returning 0.
        if (rider == null || !(rider.m_20202_() instanceof PokemonEntity pe)) {
            lastReason = "no vas montado en un Pokemon";
            return 0f;
        }
        FlightData fd = FlightDataProvider.getOrNull(pe);
        if (fd == null) {
            lastReason = "el Pokemon no tiene FlightData";
            return 0f;
        }
        if (!fd.flightVisualsActive()) {
            lastReason = "flightVisualsActive=false (ni volando, ni despegando, ni nadando)";
            return 0f;
        }
        // A CMDCam scene is driving the camera.
        if (CameraModsBridge.cinematicActive()) {
            lastReason = "CMDCam esta reproduciendo una escena";
            return 0f;
        }
        double factor = DalmeDexConfig.cameraRollFactor();
        // Only exactly 0 disables the roll. The factor is not clamped, so a negative value inverts
        // the roll.
        if (factor == 0.0) {
            lastReason = "cameraRollFactor=0 en el config";
            return 0f;
        }
        float rollDeg = (float) Math.toDegrees(fd.pilotRollRadians(partialTick));
        // Checked before the threshold because Math.abs(NaN) < 0.01f is false, so NaN would
        // otherwise get through.
        if (!Float.isFinite(rollDeg)) {
            lastReason = "pilotRollRadians no finito";
            return 0f;
        }
        if (Math.abs(rollDeg) < 0.01f) {
            lastReason = "pilotRollRadians ~ 0 (bankAngle y tonel a cero)";
            return 0f;
        }
        lastReason = "ok";
        // For example, 0.5 rad is about 28.65 degrees; with a factor of 0.5 the camera rolls about
        // 14.3 degrees.
        return (float) (rollDeg * factor);
    }
}
