/*
 * Takes a client's request to change a Pokemon's flight profile and runs it on the server thread.
 * The handler looks up the entity in the sender's level and passes the JSON to ProfileAuthority as
 * either a species-wide or an individual edit. It always replies with a MessageProfileAck. On
 * success it pushes the new species dataset or individual profile to clients through PRNetwork.
 * When a request with id 0 fails, it also shows the player a translated message chosen by
 * failureKey.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.profile.ProfileAuthority;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request to merge fields into a Pokemon's individual flight profile
 * (global:false) or into the server dataset for its species (global:true).
 * The server is authoritative for all gating and validation.
 */
public record MessageProfilePatch(int requestId, int entityId, boolean global,
                                  boolean enableForEveryone, String json) {

    private static final int MAX_JSON = 8_704;

    public static void encode(MessageProfilePatch msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.requestId());
        buf.m_130130_(msg.entityId());
        buf.writeBoolean(msg.global());
        buf.writeBoolean(msg.enableForEveryone());
        buf.m_130072_(msg.json(), MAX_JSON);
    }

    public static MessageProfilePatch decode(FriendlyByteBuf buf) {
        return new MessageProfilePatch(buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean(), buf.readBoolean(), buf.m_130136_(MAX_JSON));
    }

    public static void handle(MessageProfilePatch msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // An id that is not a Pokemon in the sender's level yields NOT_FOUND, and that request
            // still gets an ack.
            Entity entity = player.m_284548_().m_6815_(msg.entityId());
            PokemonEntity pokemon = null;
            ProfileAuthority.Result result;
            if (entity instanceof PokemonEntity resolved) {
                pokemon = resolved;
                result = msg.global()
                        ? ProfileAuthority.applyGlobal(player, resolved, msg.json(), msg.enableForEveryone())
                        : ProfileAuthority.patchIndividual(player, resolved, msg.json());
            } else {
                result = ProfileAuthority.Result.fail(ProfileAuthority.Status.NOT_FOUND);
            }
            PRNetwork.sendAck(player, MessageProfileAck.of(msg.requestId(), msg.entityId(), result));
            // Only requests with id 0 get their failure shown as a player message. Requests with
            // other ids learn of the failure from the ack alone.
            if (!result.ok() && msg.requestId() == 0) {
                player.m_5661_(Component.m_237115_(
                        failureKey(result.status())), true);
            }
            // pokemon is set only when the entity resolved, so this check also skips the NOT_FOUND
            // path.
            if (result.ok() && pokemon != null) {
                if (result.status() == ProfileAuthority.Status.OK_GLOBAL) {
                    PRNetwork.broadcastSpeciesProfile(result.speciesId(), result.speciesConfig());
                }
                // Global writes re-broadcast the individual profile even when it did not change.
                if (result.changed() || result.status() == ProfileAuthority.Status.OK_GLOBAL) {
                    PRNetwork.broadcastIndividualProfile(pokemon, result.profile());
                }
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Maps a failure status to a translation key. Any status without its own case, OK_GLOBAL
     * included, falls through to the bad-payload key.
     */
    public static String failureKey(ProfileAuthority.Status status) {
        return switch (status) {
            case NOT_OWNER -> "message.dalmedex.profile_not_owner";
            case NOT_OP -> "message.dalmedex.profile_not_op";
            case BATTLING -> "message.dalmedex.battling";
            case TOO_FAR -> "message.dalmedex.profile_too_far";
            case RATE_LIMITED -> "message.dalmedex.profile_rate_limited";
            case NOT_FOUND -> "message.dalmedex.profile_not_found";
            default -> "message.dalmedex.profile_bad_payload";
        };
    }
}
