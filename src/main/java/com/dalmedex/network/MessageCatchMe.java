/*
 * Sends an optional preferred UUID and a rod-or-key flag to the server, which passes them to
 * CatchMe.request on the server thread.
 */
package com.dalmedex.network;

import com.dalmedex.flight.CatchMe;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server catch-me request with an optional preferred entity UUID. */
public record MessageCatchMe(UUID preferred, boolean fromRod) {

    public static void encode(MessageCatchMe msg, FriendlyByteBuf buf) {
        // A presence boolean comes before the UUID, so null round-trips: decode reads the UUID
        // only when this flag is true.
        buf.writeBoolean(msg.preferred() != null);
        if (msg.preferred() != null) {
            buf.m_130077_(msg.preferred());
        }
        buf.writeBoolean(msg.fromRod());
    }

    public static MessageCatchMe decode(FriendlyByteBuf buf) {
        UUID preferred = buf.readBoolean() ? buf.m_130259_() : null;
        return new MessageCatchMe(preferred, buf.readBoolean());
    }

    public static void handle(MessageCatchMe msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // A true fromRod maps to Source.ROD, and false maps to Source.KEY.
                CatchMe.request(player, msg.preferred(), msg.fromRod() ? CatchMe.Source.ROD
                        : CatchMe.Source.KEY);
            }
        });
        ctx.setPacketHandled(true);
    }
}
