/*
 * Handles a client request to open the Tuner for one entity and answers it with a
 * MessageTunerState through PRNetwork.sendTunerState. decode reads the two ints in the order
 * encode writes them. On the server's work queue, handle resolves the entity id against the
 * sender. A non-Pokemon result gets a not-found reply; otherwise the reply bundles the sender's
 * access info, the species' base tuning as JSON and the stored individual profile.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileAuthority;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** C->S. Opens the Tuner for one PokemonEntity; the server replies with MessageTunerState. */
public record MessageTunerOpen(int requestId, int entityId) {

    public static void encode(MessageTunerOpen msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.requestId());
        buf.m_130130_(msg.entityId());
    }

    public static MessageTunerOpen decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read becomes requestId and the
        // second entityId, matching the write order in encode.
        return new MessageTunerOpen(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MessageTunerOpen msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The lookup and reply run inside enqueueWork, so the world and entity are touched from
        // the queued task rather than the network handler thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sending player there is no one to reply to, so nothing is sent.
            if (player == null) return;
            Entity e = player.m_284548_().m_6815_(msg.entityId());
            // A null lookup result also fails this instanceof test, so a missing entity gets the
            // same notFound reply, with requestId echoed back.
            if (!(e instanceof PokemonEntity pe)) {
                PRNetwork.sendTunerState(player, MessageTunerState.notFound(msg.requestId(), msg.entityId()));
                return;
            }
            ProfileAuthority.OpenInfo open = ProfileAuthority.describe(player, pe);
            String species = FlightLifecycle.speciesId(pe);
            // With no stored individual profile, the reply carries revision 0 and an empty JSON
            // object.
            IndividualProfile cur = IndividualProfile.read(pe.getPokemon().getPersistentData());
            PRNetwork.sendTunerState(player, new MessageTunerState(
                    msg.requestId(),
                    msg.entityId(),
                    open.status().ordinal(),
                    open.isOp(),
                    open.canEdit(),
                    species,
                    // The species' base tuning, without the individual profile.
                    DalmeDexConfig.gson().toJson(DalmeDexConfig.effective(species)),
                    cur != null ? cur.revision() : 0,
                    cur != null ? cur.toJson() : "{}"));
        });
        // Marked handled right away, before the queued task has run.
        ctx.setPacketHandled(true);
    }
}
