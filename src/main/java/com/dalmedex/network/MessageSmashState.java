/*
 * Sends one mount's smash slowdown counters from server to client; encode and decode share one
 * field order, and handle hands the message to ClientPacketHandler on the main thread.
 */
package com.dalmedex.network;

import com.dalmedex.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client smash slowdown counters of one mount (remaining and total ticks). */
public record MessageSmashState(int entityId, int ticks, int totalTicks) {

    public static void encode(MessageSmashState msg, FriendlyByteBuf buf) {
        // Same order as decode: entity id, remaining ticks, total ticks.
        buf.m_130130_(msg.entityId());
        buf.m_130130_(msg.ticks());
        buf.m_130130_(msg.totalTicks());
    }

    public static MessageSmashState decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads fill entityId, ticks and totalTicks
        // in the order they were written.
        return new MessageSmashState(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MessageSmashState msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // unsafeRunWhenOn runs the inner supplier only on the client dist, so the server side
        // never loads ClientPacketHandler.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleSmashState(msg)));
        ctx.setPacketHandled(true);
    }
}
