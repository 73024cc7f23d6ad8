/*
 * Tells the client that sent a profile edit how the server handled it. The message echoes the
 * request id and carries the status, whether anything changed, the resulting profile and the
 * rejected field names. The server builds it from a ProfileAuthority.Result with of. The client
 * passes the decoded message to TunerSession.onAck on its main thread.
 */
package com.dalmedex.network;

import com.dalmedex.client.TunerSession;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileAuthority;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> originating client result of profile authoring.
 */
public record MessageProfileAck(int requestId, int entityId, int status, boolean changed,
                                int revision, String profileJson, String rejectedCsv) {

    private static final int MAX_PROFILE = 8_256;

    /**
     * A null result profile is sent as revision 0 with the JSON text "{}". Rejected names are
     * joined with commas, so ["a", "b"] becomes "a,b".
     */
    public static MessageProfileAck of(int requestId, int entityId, ProfileAuthority.Result result) {
        IndividualProfile profile = result.profile();
        return new MessageProfileAck(requestId, entityId,
                result.status().ordinal(), result.changed(),
                profile != null ? profile.revision() : 0,
                profile != null ? profile.toJson() : "{}",
                String.join(",", result.rejected()));
    }

    /**
     * The status is sent as an ordinal, so this maps it back to the enum. Any value outside the
     * enum's range, such as -1, reads as BAD_PAYLOAD. Both sides must agree on the order of Status
     * values.
     */
    public ProfileAuthority.Status statusEnum() {
        ProfileAuthority.Status[] all = ProfileAuthority.Status.values();
        return status >= 0 && status < all.length ? all[status] : ProfileAuthority.Status.BAD_PAYLOAD;
    }

    public static void encode(MessageProfileAck msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.requestId());
        buf.m_130130_(msg.entityId());
        buf.m_130130_(msg.status());
        buf.writeBoolean(msg.changed());
        buf.m_130130_(msg.revision());
        buf.m_130072_(msg.profileJson(), MAX_PROFILE);
        buf.m_130072_(msg.rejectedCsv(), 2_048);
    }

    public static MessageProfileAck decode(FriendlyByteBuf buf) {
        return new MessageProfileAck(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean(), buf.m_130242_(), buf.m_130136_(MAX_PROFILE), buf.m_130136_(2_048));
    }

    public static void handle(MessageProfileAck msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TunerSession.onAck(msg)));
        ctx.setPacketHandled(true);
    }
}
