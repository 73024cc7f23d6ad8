/*
 * Lets a client ask the server to refresh its rider roster or to unregister one Pokemon from it.
 * The work runs on the server thread for the sending player. Whichever action is requested, the
 * server replies with the current roster through PRNetwork.sendRoster.
 */
package com.dalmedex.network;

import com.dalmedex.rod.RiderRoster;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server roster edit request. */
public record MessageRosterEdit(Action action, UUID pokemon) {

    public enum Action { REQUEST, REMOVE }

    public static void encode(MessageRosterEdit msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action());
        // A presence flag is written before the UUID so that a null pokemon survives the round
        // trip. Decode reads the flag first and returns null when it is false.
        buf.writeBoolean(msg.pokemon() != null);
        if (msg.pokemon() != null) {
            buf.m_130077_(msg.pokemon());
        }
    }

    public static MessageRosterEdit decode(FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        UUID id = buf.readBoolean() ? buf.m_130259_() : null;
        return new MessageRosterEdit(action, id);
    }

    public static void handle(MessageRosterEdit msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            switch (msg.action()) {
                case REQUEST -> RiderRoster.refresh(player);
                case REMOVE -> {
                    // A REMOVE without a UUID changes nothing but still gets the roster reply.
                    if (msg.pokemon() != null) {
                        RiderRoster.unregister(player, msg.pokemon());
                    }
                }
                default -> { }
            }
            // Always answer with the authoritative roster.
            PRNetwork.sendRoster(player);
        });
        ctx.setPacketHandled(true);
    }
}
