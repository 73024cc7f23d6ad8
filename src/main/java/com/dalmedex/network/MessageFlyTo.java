/*
 * Receives a map-picked x and z and, on the server thread, starts a TpFly flight there through
 * TpFlyCommand.start. Before that, it drops requests with no sender or with non-finite
 * coordinates, and enforces a one-second per-player cooldown. It then rejects points that fail the
 * world border check, with a message. LAST is shared across all players and entries stay until
 * forget removes them.
 */
package com.dalmedex.network;

import com.dalmedex.event.TpFlyCommand;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server request to autofly to a map-picked (x, z). The coordinates are validated
 * server-side: they must be finite and inside the world border, and requests are rate-limited
 * per player so a client can't spam fly paths.
 */
public record MessageFlyTo(double x, double z, boolean cinematic) {

    /**
     * The minimum gap in milliseconds between two accepted requests from the same player.
     */
    private static final long COOLDOWN_MS = 1000L;
    /**
     * A concurrent map that holds each player's last accepted request time, keyed by the UUID from
     * m_20148_.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    public static void encode(MessageFlyTo msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x());
        buf.writeDouble(msg.z());
        buf.writeBoolean(msg.cinematic());
    }

    public static MessageFlyTo decode(FriendlyByteBuf buf) {
        return new MessageFlyTo(buf.readDouble(), buf.readDouble(), buf.readBoolean());
    }

    public static void handle(MessageFlyTo msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Checked before the cooldown, so a non-finite request does not start a new cooldown
            // window.
            if (!Double.isFinite(msg.x()) || !Double.isFinite(msg.z())) {
                return;
            }
            // Example: with the last request at 5000 ms, one at 5600 ms is dropped (gap 600), and
            // one at 6000 ms is accepted. The time is stored before the border check, so a
            // rejected destination still starts the cooldown.
            long now = System.currentTimeMillis();
            Long last = LAST.get(player.m_20148_());
            if (last != null && now - last < COOLDOWN_MS) {
                return;
            }
            LAST.put(player.m_20148_(), now);

            var border = player.m_9236_().m_6857_();
            if (!border.m_156093_(msg.x(), msg.z())) {
                player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_unsafe_destination"), true);
                return;
            }

            // The target's Y is the player's current m_20186_ value. A non-null return is a
            // failure message shown to the player.
            Component failure = TpFlyCommand.start(player, new Vec3(msg.x(), player.m_20186_(), msg.z()), msg.cinematic());
            if (failure != null) {
                player.m_5661_(failure, true);
            }
        });
        ctx.setPacketHandled(true);
    }

    /** Drops the player's cooldown entry. */
    public static void forget(UUID player) {
        // Removing the entry lets that player's next request skip the cooldown.
        LAST.remove(player);
    }
}
