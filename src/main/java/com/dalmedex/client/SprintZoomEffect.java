package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sprint FOV effect: a damped spring driven by the mount's accelerating flag
 * while flying. It springs toward 1 while accelerating and back to 0 otherwise,
 * and scales the computed FOV by {@code 1 + value * strength}.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SprintZoomEffect {
    /** Spring stiffness — higher = stronger punch on boost start. */
    private static final float STIFFNESS = 0.30f;
    /** Velocity retained each tick. */
    private static final float DAMPING = 0.72f;

    /** Current spring position: settles at 1 while accelerating, 0 otherwise. */
    private static float value;
    /**
     * Previous tick's value, used to interpolate the FOV by partial tick.
     */
    private static float prevValue;
    private static float velocity;

    private SprintZoomEffect() {}

    /** Steps the spring. Call once per client tick. */
    public static void tick() {
        prevValue = value;
        float target = 0f;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_20202_() instanceof PokemonEntity mount) {
            FlightData data = FlightDataProvider.getOrNull(mount);
            if (data != null && data.mounted && (data.flying || data.takeoff) && data.accelerating) {
                target = 1f;
            }
        }
        // Damped spring pulled toward the target.
        velocity += (target - value) * STIFFNESS;
        velocity *= DAMPING;
        value += velocity;

        // Settle cleanly to neutral (avoid endless micro-drift / negative overshoot at rest).
        if (value < 0f && velocity < 0f) {
            value = 0f;
            velocity = 0f;
        }
        // Snaps a near-rest spring to exact zero so the FOV returns fully to normal.
        if (Math.abs(value) < 0.0005f && Math.abs(velocity) < 0.0005f) {
            value = 0f;
            velocity = 0f;
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        double strength = DalmeDexConfig.sprintZoomStrength();
        // A strength of zero disables the effect entirely.
        if (strength == 0.0) return;
        float animStrength = Mth.m_14179_((float) event.getPartialTick(), prevValue, value);
        // A near-zero pulse leaves the FOV untouched.
        if (Math.abs(animStrength) < 0.001f) return;
        // Multiplicative scale: base FOV x (1 + pulse*strength). strength>0 widens the
        // view; a negative strength narrows it.
        event.setFOV(event.getFOV() * (1.0 + animStrength * strength));
    }
}
