package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.client.LocalProfileStore;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileResolver;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client push of one Pokemon's individual flight profile. Every client feeds it
 * to the profile resolver; the owning client also keeps it in its local profile store.
 */
public record MessageIndividualProfile(int entityId, UUID pokemonUuid, int revision, String json) {

    /**
     * Encode and decode share this cap, so both sides must agree on it.
     */
    private static final int MAX_JSON = 8_256;
    private static final UUID FALLBACK_UUID = new UUID(0L, 0L);

    public static MessageIndividualProfile of(PokemonEntity pokemon, IndividualProfile profile) {
        // A null profile is sent as the empty profile, which the owning client treats as the
        // server holding no profile.
        IndividualProfile p = profile != null ? profile : IndividualProfile.empty();
        UUID uuid;
        // If the UUID lookup throws, the push still goes out with a fixed fallback UUID.
        try {
            uuid = pokemon.getPokemon().getUuid();
        } catch (Throwable t) {
            uuid = FALLBACK_UUID;
        }
        return new MessageIndividualProfile(pokemon.m_19879_(), uuid, p.revision(), p.toJson());
    }

    /**
     * Write order must match the read order in decode.
     */
    public static void encode(MessageIndividualProfile msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId());
        buf.m_130077_(msg.pokemonUuid());
        buf.m_130130_(msg.revision());
        buf.m_130072_(msg.json(), MAX_JSON);
    }

    public static MessageIndividualProfile decode(FriendlyByteBuf buf) {
        return new MessageIndividualProfile(buf.m_130242_(), buf.m_130259_(),
                buf.m_130242_(), buf.m_130136_(MAX_JSON));
    }

    public static void handle(MessageIndividualProfile msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> handleOnClient(msg)));
        ctx.setPacketHandled(true);
    }

    private static void handleOnClient(MessageIndividualProfile msg) {
        IndividualProfile profile = IndividualProfile.fromJson(msg.json(), msg.revision());
        // Feed the resolver cache so every client applies this profile to the entity.
        ProfileResolver.acceptClientProfile(msg.entityId(), profile);
        // Only the owner persists the profile to their local store.
        Minecraft mc = Minecraft.m_91087_();
        // Without a player and level the owner check cannot run. The resolver above has already
        // been fed, but nothing is stored locally.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        Entity entity = mc.f_91073_.m_6815_(msg.entityId());
        if (!(entity instanceof PokemonEntity pokemon)) {
            return;
        }
        // Non-owners stop here, after the shared resolver update.
        if (!mc.f_91074_.m_20148_().equals(pokemon.m_21805_())) {
            return;
        }
        if (profile == null || profile.isEmpty()) {
            // The server has no profile for this Pokemon; let the local store drop what it kept.
            LocalProfileStore.onServerHasNoProfile(pokemon, msg.pokemonUuid());
            return;
        }
        LocalProfileStore.remember(msg.pokemonUuid(), profile);
    }
}
