/*
 * Has no payload: the packet itself is the request. The server checks that the sender rides a
 * PokemonEntity and asks FireworkBoost.tryStart, passing FlightData that may be null. Only on
 * success does it sync the boost through PRNetwork and play the effects.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.FireworkBoost;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server firework boost request; the server decides whether the boost starts. */
public record MessageFireworkBoost() {

    /**
     * Nothing is written, matching the decode that reads nothing.
     */
    public static void encode(MessageFireworkBoost msg, FriendlyByteBuf buf) {
    }

    public static MessageFireworkBoost decode(FriendlyByteBuf buf) {
        return new MessageFireworkBoost();
    }

    public static void handle(MessageFireworkBoost msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Requests from a player who is not riding a PokemonEntity are ignored.
            Entity vehicle = player.m_20202_();
            if (!(vehicle instanceof PokemonEntity pokemon)) {
                return;
            }
            FlightData data = FlightDataProvider.getOrNull(pokemon);
            if (FireworkBoost.tryStart(player, pokemon, data)) {
                // Sync and effects run only when tryStart returns true, so a refused boost sends
                // nothing back.
                PRNetwork.syncFireworkBoost(pokemon, data);
                FireworkBoost.playEffects(pokemon);
            }
        });
        ctx.setPacketHandled(true);
    }
}
