/*
 * Carries the server's answer to a Tuner open back to the client. It holds status, edit rights,
 * base tuning JSON and the current individual profile with its revision. encode and decode move
 * the fields in one fixed order, with matching string length caps. Status travels as an enum
 * ordinal that statusEnum turns back into a value. handle passes the message to TunerSession only
 * on the client.
 */
package com.dalmedex.network;

import com.dalmedex.client.TunerSession;
import com.dalmedex.profile.ProfileAuthority;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C reply to an open. Carries status, rights, base tuning, current individual and its
 * revision in one packet.
 */
public record MessageTunerState(
        int requestId,
        int entityId,
        int status,
        boolean isOp,
        boolean canEdit,
        String speciesId,
        String baseJson,
        int revision,
        String profileJson) {

    /**
     * Length cap for the base tuning JSON, 256 * 1024 = 262144. encode and decode pass the same
     * value.
     */
    private static final int MAX_BASE    = 256 * 1024;
    /**
     * Length cap for the profile JSON, 8192 + 64 = 8256, shared by encode and decode.
     */
    private static final int MAX_PROFILE = 8192 + 64;

    /**
     * Only the ids and the NOT_FOUND status carry information. Rights are false, species is empty,
     * both JSON fields are "{}" and revision is 0.
     */
    public static MessageTunerState notFound(int requestId, int entityId) {
        return new MessageTunerState(requestId, entityId,
                ProfileAuthority.Status.NOT_FOUND.ordinal(), false, false,
                "", "{}", 0, "{}");
    }

    public ProfileAuthority.Status statusEnum() {
        ProfileAuthority.Status[] all = ProfileAuthority.Status.values();
        // An ordinal outside 0..values().length-1, such as -1, maps to BAD_PAYLOAD instead of
        // throwing an index exception.
        return status >= 0 && status < all.length ? all[status] : ProfileAuthority.Status.BAD_PAYLOAD;
    }

    /**
     * The write order here must match the read order in decode field for field, or every later
     * field is read from the wrong bytes.
     */
    public static void encode(MessageTunerState msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.requestId());
        buf.m_130130_(msg.entityId());
        buf.m_130130_(msg.status());
        buf.writeBoolean(msg.isOp());
        buf.writeBoolean(msg.canEdit());
        // The species id is capped at 128 on both the writing and the reading side.
        buf.m_130072_(msg.speciesId(), 128);
        buf.m_130072_(msg.baseJson(), MAX_BASE);
        buf.m_130130_(msg.revision());
        buf.m_130072_(msg.profileJson(), MAX_PROFILE);
    }

    public static MessageTunerState decode(FriendlyByteBuf buf) {
        return new MessageTunerState(
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130136_(128),
                buf.m_130136_(MAX_BASE),
                buf.m_130242_(),
                buf.m_130136_(MAX_PROFILE));
    }

    public static void handle(MessageTunerState msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // DistExecutor runs the inner supplier only on the client dist, so a dedicated server
        // never calls into TunerSession.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TunerSession.onState(msg)));
        ctx.setPacketHandled(true);
    }
}
