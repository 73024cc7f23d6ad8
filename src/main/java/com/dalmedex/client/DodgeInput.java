/*
 * Client-side dodge dash for a rider on a mounted PokemonEntity. tick drains queued DODGE presses,
 * ignoring any made while a screen is open, while dodge is disabled, or while the rider's
 * FlightData is missing or unmounted, and otherwise passes the direction from the held movement
 * keys to trigger. trigger writes a horizontal impulse, spin sign and axis, duration and cooldown
 * into the shared FlightData. tickSpin is then called per tick to advance the spin angle through
 * one full turn and clear it.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.platform.InputConstants;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/** Dodge: dash nella direzione tenuta premuta. */
public final class DodgeInput {

    public static final KeyMapping DODGE = new KeyMapping(
            "key.dalmedex.dodge", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, "key.categories.dalmedex");

    private static final int LEFT = 0, RIGHT = 1, FORWARD = 2, BACK = 3;

    private DodgeInput() {}

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Each pass consumes one queued press; continue instead of return keeps draining presses
        // that are ignored, so none fire later.
        while (DODGE.m_90859_()) {
            if (player == null || mc.f_91080_ != null) continue;
            if (!DalmeDexConfig.dodgeEnabled()) continue;
            if (!(player.m_20202_() instanceof PokemonEntity pokemon)) continue;
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            if (d == null || !d.mounted) continue;
            trigger(resolveDirection(mc), d, player, pokemon);
        }
    }

    /**
     * Priority is left, right, forward; BACK is chosen both when back is held and when no movement
     * key is, e.g. left plus forward gives LEFT.
     */
    private static int resolveDirection(Minecraft mc) {
        Options opts = mc.f_91066_;
        if (opts.f_92086_.m_90857_()) return LEFT;   // key_left
        if (opts.f_92088_.m_90857_()) return RIGHT;  // key_right
        if (opts.f_92085_.m_90857_()) return FORWARD;
        return BACK;
    }

    private static void trigger(int dir, FlightData data, LocalPlayer player,
                                PokemonEntity pokemon) {
        // No new dash while one is running or cooling down, and no sound is played in that case.
        if (data.dodgeCooldownTicks > 0 || data.dodgeTicks > 0) return;
        if (!data.flightVisualsActive()) return;
        // Direzione orizzontale dal facing Minecraft (NON dalla bodyYaw visuale).
        float yaw = (float) Math.toRadians(pokemon.m_146908_());
        // At yaw 0 forward is +Z and right is -X; at yaw 90 forward becomes (-1, 0) and right (0,
        // -1).
        double fwdX = -Math.sin(yaw),   fwdZ = Math.cos(yaw);
        double rightX = -Math.cos(yaw), rightZ = -Math.sin(yaw);
        double impulse = DalmeDexConfig.dodgeImpulse();
        switch (dir) {
            case RIGHT -> {
                data.dodgeX = rightX * impulse;  data.dodgeZ = rightZ * impulse;
                data.dodgeSpin = 1; data.dodgeSpinIsRoll = true;
            }
            case FORWARD -> {
                data.dodgeX = fwdX * impulse;    data.dodgeZ = fwdZ * impulse;
                data.dodgeSpin = 1; data.dodgeSpinIsRoll = false;
            }
            case BACK -> {
                data.dodgeX = -fwdX * impulse;   data.dodgeZ = -fwdZ * impulse;
                data.dodgeSpin = -1; data.dodgeSpinIsRoll = false;
            }
            default -> { // LEFT
                data.dodgeX = -rightX * impulse; data.dodgeZ = -rightZ * impulse;
                data.dodgeSpin = -1; data.dodgeSpinIsRoll = true;
            }
        }
        data.dodgeTicks = DalmeDexConfig.dodgeDurationTicks();
        data.dodgeCooldownTicks = DalmeDexConfig.dodgeCooldownTicks();
        // Both angles restart at zero so the new spin begins from rest.
        data.dodgeSpinRad = 0f;
        data.prevDodgeSpinRad = 0f;
        player.m_5496_(SoundEvents.f_12317_, 0.4f, 1.7f);
    }

    /** Spin progressivo del dash. */
    public static void tickSpin(FlightData d) {
        if (d.dodgeSpin == 0) return;
        d.prevDodgeSpinRad = d.dodgeSpinRad;
        // Un giro completo nella durata del dash.
        int dur = Math.max(1, DalmeDexConfig.dodgeDurationTicks());
        float step = (float) (2 * Math.PI / dur) * d.dodgeSpin;
        d.dodgeSpinRad += step;
        // After a full turn the spin is cleared, and dodgeSpin 0 makes later calls return at once.
        if (Math.abs(d.dodgeSpinRad) >= 2 * Math.PI) {
            d.dodgeSpinRad = 0f;
            d.prevDodgeSpinRad = 0f;
            d.dodgeSpin = 0;
        }
    }
}
