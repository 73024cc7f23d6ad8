package com.dalmedex.network;

import com.dalmedex.flight.PokemonCarry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server carry key press: grab the aimed entity or drop the carried one. */
public record MessageCarryRequest() {

    /**
     * No payload: the server picks the target from the rider's own aim and mount.
     */
    public static void encode(MessageCarryRequest msg, FriendlyByteBuf buf) {
    }

    public static MessageCarryRequest decode(FriendlyByteBuf buf) {
        return new MessageCarryRequest();
    }

    public static void handle(MessageCarryRequest msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // toggle checks the mount and its flight data itself.
            if (player != null) {
                PokemonCarry.toggle(player);
            }
        });
        ctx.setPacketHandled(true);
    }
}
