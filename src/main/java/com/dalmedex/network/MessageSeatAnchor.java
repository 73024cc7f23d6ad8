/*
 * Lets a rider send where the player's seat, a carried rider or the second passenger's seat should
 * sit relative to the Pokemon. The server stores that offset, with the level's time, in the
 * Pokemon's FlightData. The handler drops the packet unless the coordinates are finite, the slot
 * is one of the three known values, the sender is riding that Pokemon and the sender has the right
 * role for the slot. Offsets beyond a reach that grows with the Pokemon's size are also dropped.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server player seat, rider-carry, or shared-passenger anchors in the Pokemon's local
 * space. The server rejects vectors that reach too far from the Pokemon.
 */
public record MessageSeatAnchor(int entityId, int slot, double x, double y, double z) {

    /**
     * This is a squared distance, so the smallest allowed limit on offset length is 8 blocks.
     */
    private static final double MAX_ANCHOR_DISTANCE_SQR = 64.0D;
    public static final int SLOT_SEAT = 0;
    public static final int SLOT_CARRY = 1;
    public static final int SLOT_SEAT2 = 2;

    public static void encode(MessageSeatAnchor msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId());
        buf.m_130130_(msg.slot());
        buf.writeDouble(msg.x());
        buf.writeDouble(msg.y());
        buf.writeDouble(msg.z());
    }

    public static MessageSeatAnchor decode(FriendlyByteBuf buf) {
        return new MessageSeatAnchor(buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(MessageSeatAnchor msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> handleOnServer(msg, ctx));
        ctx.setPacketHandled(true);
    }

    private static void handleOnServer(MessageSeatAnchor msg, NetworkEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player == null) {
            return;
        }
        if (!Double.isFinite(msg.x()) || !Double.isFinite(msg.y()) || !Double.isFinite(msg.z())) {
            return;
        }
        if (msg.slot() != SLOT_SEAT && msg.slot() != SLOT_CARRY && msg.slot() != SLOT_SEAT2) {
            return;
        }

        Entity entity = player.m_284548_().m_6815_(msg.entityId());
        if (!(entity instanceof PokemonEntity pokemon)) {
            return;
        }
        // A player can only tune the mount they are currently riding.
        if (player.m_20202_() != pokemon) {
            return;
        }
        // The passenger seat anchor is only accepted from the second passenger; every other
        // slot requires the owner.
        if (msg.slot() == SLOT_SEAT2) {
            // Passenger order decides the role: the sender must be at index 1 for SLOT_SEAT2, so a
            // lone rider can never set it.
            List<Entity> passengers = pokemon.m_20197_();
            if (passengers.size() < 2 || passengers.get(1) != player) {
                return;
            }
        } else if (!pokemon.getPokemon().belongsTo(player)) {
            return;
        }

        Vec3 localOffset = new Vec3(msg.x(), msg.y(), msg.z());
        // Reach is 1.5 times the larger of width and height, with a minimum of 8. The squared
        // offset must not exceed the larger of reach squared and 64. For a Pokemon 3 wide and 6
        // tall, reach is 9 and the limit is 81, so the offset (4, 8, 0), with squared length 80,
        // is kept.
        double reach = Math.max(8.0D, 1.5D * Math.max(pokemon.m_20205_(), pokemon.m_20206_()));
        if (localOffset.m_82556_() > Math.max(MAX_ANCHOR_DISTANCE_SQR, reach * reach)) {
            return;
        }

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) {
            return;
        }
        // Each anchor slot keeps its own timestamp, taken from the Pokemon's level.
        long now = pokemon.m_9236_().m_46467_();
        if (msg.slot() == SLOT_CARRY) {
            data.carryAnchor = localOffset;
            data.carryAnchorTimestamp = now;
        } else if (msg.slot() == SLOT_SEAT2) {
            data.passengerSeatAnchor = localOffset;
            data.passengerSeatAnchorTimestamp = now;
        } else {
            data.seatAnchor = localOffset;
            data.seatAnchorTimestamp = now;
        }
    }
}
