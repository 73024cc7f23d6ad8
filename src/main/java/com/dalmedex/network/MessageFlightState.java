/*
 * Builds a snapshot of one entity's FlightData on the server and sends it to the client. On the
 * client, ClientPacketHandler.handleFlightState receives it on the main thread. The seven booleans
 * are packed into one flags byte, and the other fields follow in a fixed order that decode must
 * read back the same way.
 */
package com.dalmedex.network;

import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Stamina is sent as a fraction of the maximum rather than as raw values, and speedMultiplier is
 * taken from syncedSpeedMultiplier.
 */
public record MessageFlightState(int entityId,
                                 boolean mounted,
                                 boolean flying,
                                 boolean takeoff,
                                 boolean hovering,
                                 boolean landing,
                                 boolean accelerating,
                                 int syncedFlightMode,
                                 float staminaFraction,
                                 boolean staminaExhausted,
                                 boolean swimming,
                                 int carriedEntityId,
                                 boolean autoFlight,
                                 float speedMultiplier) {

    public static MessageFlightState of(Entity entity) {
        FlightData data = FlightDataProvider.getOrNull(entity);
        if (data == null) {
            // With no FlightData, all flags are off, the mode is -1, stamina and speed are 1.0 and
            // the carried id is 0.
            return new MessageFlightState(entity.m_19879_(),
                    false, false, false, false, false, false, -1, 1.0f, false, false, 0, false, 1.0f);
        }
        // Negative stamina is clamped to zero, and a max of zero or less gives 1.0. Example:
        // stamina 30 of 120 gives 0.25, and stamina -5 gives 0.
        float fraction = data.maxStamina > 0.0
                ? (float) (Math.max(0.0, data.stamina) / data.maxStamina) : 1.0f;
        return new MessageFlightState(entity.m_19879_(),
                data.mounted,
                data.flying,
                data.takeoff,
                data.hovering,
                data.landing,
                data.accelerating,
                data.syncedFlightMode,
                fraction,
                data.staminaExhausted,
                data.swimming,
                data.carriedEntityId,
                data.autoFlight,
                data.syncedSpeedMultiplier);
    }

    public static void encode(MessageFlightState msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId());
        // Bit layout: mounted 1, flying 2, takeoff 4, hovering 8, landing 16, accelerating 32,
        // autoFlight 64. Example: mounted, flying and accelerating gives 35.
        byte flags = 0;
        if (msg.mounted()) {
            flags |= 1;
        }
        if (msg.flying()) {
            flags |= 2;
        }
        if (msg.takeoff()) {
            flags |= 4;
        }
        if (msg.hovering()) {
            flags |= 8;
        }
        if (msg.landing()) {
            flags |= 16;
        }
        if (msg.accelerating()) {
            flags |= 32;
        }
        if (msg.autoFlight()) {
            flags |= 64;
        }
        buf.writeByte(flags);
        // These fields follow the flags byte in this exact order, and decode reads them in the
        // same order.
        buf.m_130130_(msg.syncedFlightMode());
        buf.writeFloat(msg.staminaFraction());
        buf.writeBoolean(msg.staminaExhausted());
        buf.writeBoolean(msg.swimming());
        buf.m_130130_(msg.carriedEntityId());
        buf.writeFloat(msg.speedMultiplier());
    }

    public static MessageFlightState decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        byte flags = buf.readByte();
        int mode = buf.m_130242_();
        float stamina = buf.readFloat();
        boolean exhausted = buf.readBoolean();
        boolean swimming = buf.readBoolean();
        int carried = buf.m_130242_();
        float speedMultiplier = buf.readFloat();
        // Each flag is tested against the same bit that encode set; autoFlight comes from bit 64
        // even though it sits late in the argument list.
        return new MessageFlightState(id,
                (flags & 1) != 0,
                (flags & 2) != 0,
                (flags & 4) != 0,
                (flags & 8) != 0,
                (flags & 16) != 0,
                (flags & 32) != 0,
                mode,
                stamina,
                exhausted,
                swimming,
                carried,
                (flags & 64) != 0,
                speedMultiplier);
    }

    public static void handle(MessageFlightState msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Runs only on the client dist, through DistExecutor.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientPacketHandler.handleFlightState(msg)));
        ctx.setPacketHandled(true);
    }
}
