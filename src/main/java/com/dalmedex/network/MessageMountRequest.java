package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.event.FlightLifecycle;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server mount request from the "Mount" option of Cobblemon's interact wheel. */
public record MessageMountRequest(UUID pokemonId) {

    /**
     * The wheel opens within interaction reach; the slack covers a Pokémon that wandered while
     * the wheel was open. Squared, in blocks.
     */
    private static final double MAX_DISTANCE_SQR = 10.0 * 10.0;

    public static void encode(MessageMountRequest msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.pokemonId());
    }

    public static MessageMountRequest decode(FriendlyByteBuf buf) {
        return new MessageMountRequest(buf.m_130259_());
    }

    public static void handle(MessageMountRequest msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // The UUID is the wheel's entity UUID; only the sender's own level is searched, so a
            // Pokémon in another dimension is never reached.
            Entity entity = player.m_284548_().m_8791_(msg.pokemonId());
            if (!(entity instanceof PokemonEntity pokemon) || !pokemon.m_6084_()
                    || player.m_20280_(pokemon) > MAX_DISTANCE_SQR) {
                return;
            }
            // attemptMount does the owner, saddle, size, battle and busy checks and tells the
            // player why a refusal happened.
            FlightLifecycle.attemptMount(pokemon, player);
        });
        ctx.setPacketHandled(true);
    }
}
