package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-tick hooks for the mounted local rider: look-lean easing ({@link RiderLean}) and
 * dodge-spin handling ({@link DodgeInput#tickSpin}).
 */
public final class DalmeDexClientTicks {

    private DalmeDexClientTicks() {
    }

    /**
     * Drives {@link RiderLean} and {@link DodgeInput#tickSpin} for the Pokémon the local player
     * is mounted on, if any.
     */
    public static void tickMounted() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returns early when there is no local player or it is not riding a Pokémon.
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) {
            return;
        }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) {
            return;
        }

        // Both run only while FlightData exists and is marked mounted; a Pokémon without that data
        // is never ticked.
        RiderLean.tick(pokemon);
        DodgeInput.tickSpin(data);
    }
}
