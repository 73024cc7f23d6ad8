/*
 * Carries a velocity from the server to one entity on the client and sets it on that entity. The
 * handler runs on the client main thread through enqueueWork, and DistExecutor keeps it from
 * running anywhere but the client. It does nothing if no level is loaded or the entity id is not
 * found, and each component is clamped before use.
 */
package com.dalmedex.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client velocity impulse for an entity.
 */
public record MessageMountImpulse(int entityId, double vx, double vy, double vz) {

    private static final double MAX = 4.0D;

    public static void encode(MessageMountImpulse msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId());
        buf.writeDouble(msg.vx());
        buf.writeDouble(msg.vy());
        buf.writeDouble(msg.vz());
    }

    public static MessageMountImpulse decode(FriendlyByteBuf buf) {
        return new MessageMountImpulse(buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(MessageMountImpulse msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> handleOnClient(msg)));
        ctx.setPacketHandled(true);
    }

    private static void handleOnClient(MessageMountImpulse msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(msg.entityId());
        if (entity == null) {
            return;
        }
        Vec3 v = new Vec3(clamp(msg.vx()), clamp(msg.vy()), clamp(msg.vz()));
        // Overwrite the local velocity with the server's impulse rather than adding to it.
        entity.m_20256_(v);
    }

    /**
     * Limits a component to the range -MAX to MAX and turns NaN or infinity into 0. For example,
     * 10.0 becomes 4.0, -6.5 becomes -4.0 and NaN becomes 0.0.
     */
    private static double clamp(double v) {
        return Double.isFinite(v) ? Math.max(-MAX, Math.min(MAX, v)) : 0.0D;
    }
}
