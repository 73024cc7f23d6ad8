/*
 * Carries one Action from client to server as a single byte holding its ordinal. On the server
 * thread, CANCEL first tries CinematicFlight.cancel and falls back to AutoFlightController.cancel,
 * while TOGGLE_VIEW toggles the free view.
 */
package com.dalmedex.network;

import com.dalmedex.flight.AutoFlightController;
import com.dalmedex.flight.CinematicFlight;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server request to cancel an ongoing server autoflight or toggle its free view. */
public record MessageAutoFlight(Action action) {

    public enum Action {
        CANCEL,
        TOGGLE_VIEW
    }

    public static void encode(MessageAutoFlight msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action().ordinal());
    }

    public static MessageAutoFlight decode(FriendlyByteBuf buf) {
        // readByte is signed, so any value outside 0..values.length-1, negative ones included,
        // decodes as CANCEL.
        int ordinal = buf.readByte();
        Action[] values = Action.values();
        return new MessageAutoFlight(ordinal >= 0 && ordinal < values.length
                ? values[ordinal] : Action.CANCEL);
    }

    public static void handle(MessageAutoFlight msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            switch (msg.action()) {
                // AutoFlightController.cancel runs only when CinematicFlight.cancel returns false.
                case CANCEL -> { if (!CinematicFlight.cancel(player)) AutoFlightController.cancel(player); }
                case TOGGLE_VIEW -> AutoFlightController.toggleFreeView(player);
            }
        });
        // The packet is marked handled right away; the queued work runs later, and it drops the
        // request if there is no sender.
        ctx.setPacketHandled(true);
    }

    public static Component denied() {
        return Component.m_237115_("message.dalmedex.tpfly_denied");
    }
}
