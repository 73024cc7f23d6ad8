package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.platform.InputConstants;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

/**
 * On-mount live seat tuner: while riding, a key opens {@link
 * SeatTunerScreen} for the mounted Pokémon. */
public final class SeatTuner {
    private SeatTuner() {}

    /**
     * Keyboard mapping with semicolon as its default key.
     */
    public static final KeyMapping OPEN_TUNER = new KeyMapping(
            "key.dalmedex.open_tuner", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_SEMICOLON, "key.categories.dalmedex");

    /** Opens the tuner for the mounted Pokémon on each key press. */
    public static void tick() {
        // The loop drains every queued press this tick. Each press that finds a mount opens a new
        // tuner screen.
        while (OPEN_TUNER.m_90859_()) {
            PokemonEntity mount = mountedPokemon();
            if (mount != null) Minecraft.m_91087_().m_91152_(new SeatTunerScreen(mount));
        }
    }

    /** The DalmeDex Pokémon the local player rides, or null. */
    private static PokemonEntity mountedPokemon() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Null unless the player rides a PokemonEntity whose flight data says mounted.
        if (player == null || !(player.m_20202_() instanceof PokemonEntity mount)) return null;
        FlightData data = FlightDataProvider.getOrNull(mount);
        return (data == null || !data.mounted) ? null : mount;
    }
}
