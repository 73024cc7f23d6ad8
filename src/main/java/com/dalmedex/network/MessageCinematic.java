/*
 * Built on the server with of() and decoded on the client, where CinematicClient.apply receives it
 * on the main thread. Only the client dist runs that apply. Encode and decode use the same field
 * order: active flag, shifted phase, anchor flag, then the three anchor doubles only when the flag
 * is set.
 */
package com.dalmedex.network;

import com.dalmedex.client.CinematicClient;
import com.dalmedex.flight.CinematicFlight;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client cinematic camera state: whether it is active, the flight phase (-1 for none)
 * and an optional camera anchor.
 */
public record MessageCinematic(boolean active,
                               int phaseOrdinal,
                               boolean hasAnchor,
                               double anchorX,
                               double anchorY,
                               double anchorZ) {

    /**
     * A null phase becomes -1. A null anchor clears hasAnchor and zeroes the coordinates.
     */
    public static MessageCinematic of(CinematicFlight.Phase phase, boolean active, Vec3 anchor) {
        boolean has = anchor != null;
        return new MessageCinematic(active, phase == null ? -1 : phase.ordinal(), has,
                has ? anchor.f_82479_ : 0.0, has ? anchor.f_82480_ : 0.0, has ? anchor.f_82481_ : 0.0);
    }

    public static void encode(MessageCinematic msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active());
        // Written as the ordinal plus one, so the -1 for no phase goes out as 0; decode subtracts
        // one. Example: ordinal 2 is written as 3.
        buf.m_130130_(msg.phaseOrdinal() + 1);
        buf.writeBoolean(msg.hasAnchor());
        // No anchor bytes are written without an anchor, so decode must check the same flag before
        // reading the doubles.
        if (msg.hasAnchor()) {
            buf.writeDouble(msg.anchorX());
            buf.writeDouble(msg.anchorY());
            buf.writeDouble(msg.anchorZ());
        }
    }

    public static MessageCinematic decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        int phaseOrdinal = buf.m_130242_() - 1;
        boolean hasAnchor = buf.readBoolean();
        // These zeros are the coordinates decode returns when no anchor was sent.
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        if (hasAnchor) {
            x = buf.readDouble();
            y = buf.readDouble();
            z = buf.readDouble();
        }
        return new MessageCinematic(active, phaseOrdinal, hasAnchor, x, y, z);
    }

    public static void handle(MessageCinematic msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The client-only call is wrapped in DistExecutor, so CinematicClient is reached only on
        // the client dist.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        CinematicClient.apply(msg)));
        ctx.setPacketHandled(true);
    }
}
