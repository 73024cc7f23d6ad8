/*
 * Sends one mount's firework boost counters from server to client; encode and decode keep the same
 * field order, and handle passes the message to ClientPacketHandler on the main thread.
 */
package com.dalmedex.network;

import com.dalmedex.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client firework boost counters of one mount (remaining and total ticks). */
public record MessageBoostState(int entityId, int ticks, int totalTicks) {

    public static void encode(MessageBoostState msg, FriendlyByteBuf buf) {
        // Same order as decode: entity id, remaining ticks, total ticks.
        buf.m_130130_(msg.entityId());
        buf.m_130130_(msg.ticks());
        buf.m_130130_(msg.totalTicks());
    }

    public static MessageBoostState decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the three reads land in entityId, ticks and
        // totalTicks as encode wrote them.
        return new MessageBoostState(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MessageBoostState msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The nested supplier runs only on the client dist, so a dedicated server never touches
        // ClientPacketHandler.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleBoostState(msg)));
        ctx.setPacketHandled(true);
    }
}
