/*
 * Lets common code ask for a PokemonEntity's seat, carry and passenger anchors from
 * SeatAnchorClient by wrapping each lookup in DistExecutor, so it runs only on the client dist and
 * returns null elsewhere.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ClientHooks {

    private ClientHooks() {}

    public static Vec3 resolveSeatAnchor(PokemonEntity pokemon) {
        // The nested supplier defers touching SeatAnchorClient until the client dist is confirmed.
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () ->
                SeatAnchorClient.resolveAnchor(pokemon));
    }

    public static Vec3 resolveCarryAnchor(PokemonEntity pokemon) {
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () ->
                SeatAnchorClient.resolveCarryAnchor(pokemon));
    }

    public static Vec3 resolvePassengerSeatAnchor(PokemonEntity pokemon) {
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () ->
                SeatAnchorClient.resolvePassengerAnchor(pokemon));
    }
}
