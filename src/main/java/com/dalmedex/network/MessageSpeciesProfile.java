/*
 * Sends one species' flight dataset from the server to clients as JSON written by the shared
 * DalmeDexConfig Gson instance. On the client's main thread, the handler parses the JSON back and
 * passes the result to ProfileResolver.acceptServerSpecies.
 */
package com.dalmedex.network;

import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client push of the effective flight dataset for one species: `json` is the
 * `SpeciesFlightConfig` wire form. Consumed by `ProfileResolver`'s client cache.
 */
public record MessageSpeciesProfile(String speciesId, String json) {

    /**
     * This limit is much larger than the other profile messages' limits. Encode and decode must
     * use the same bound.
     */
    private static final int MAX_JSON = 262_144;

    public static MessageSpeciesProfile of(String speciesId,
                                           SpeciesFlightConfig cfg) {
        return new MessageSpeciesProfile(speciesId,
                DalmeDexConfig.gson().toJson(cfg));
    }

    public static void encode(MessageSpeciesProfile msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.speciesId());
        buf.m_130072_(msg.json(), MAX_JSON);
    }

    public static MessageSpeciesProfile decode(FriendlyByteBuf buf) {
        return new MessageSpeciesProfile(buf.m_130277_(), buf.m_130136_(MAX_JSON));
    }

    public static void handle(MessageSpeciesProfile msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> handleOnClient(msg)));
        ctx.setPacketHandled(true);
    }

    private static void handleOnClient(MessageSpeciesProfile msg) {
        Minecraft mc = Minecraft.m_91087_();
        // On an integrated server the config is already local, so the broadcast is ignored.
        if (mc.f_91073_ != null && mc.m_91090_()) {
            return;
        }
        try {
            SpeciesFlightConfig cfg = DalmeDexConfig.gson()
                    .fromJson(msg.json(), SpeciesFlightConfig.class);
            // A null parse result and any exception both leave the client cache unchanged.
            if (cfg != null) {
                ProfileResolver.acceptServerSpecies(msg.speciesId(), cfg);
            }
        } catch (Exception e) {
            // Drop unparseable datasets.
        }
    }
}
