/*
 * Creates the dalmedex:main SimpleChannel, registers every packet type on it, and wraps sends in
 * helpers grouped by audience. The audiences are one player (PLAYER), all clients (ALL), or the
 * clients tracking an entity plus that entity (TRACKING_ENTITY_AND_SELF). The call order inside
 * register fixes each packet's numeric id, so both sides must register the same list in the same
 * order. Most entity-based helpers send nothing unless the entity's level is a ServerLevel.
 * Payloads are built from config, the rider roster, flight data or the profile resolver at the
 * moment of sending.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.CinematicFlight;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.rod.RiderRoster;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel dalmedex:main. Packet IDs are assigned in registration order.
 */
public final class PRNetwork {
    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private PRNetwork() {}

    // Client and server must report the same protocol version to connect.
    private static final String PROTOCOL_VERSION = "4";
    /**
     * Both the client and the server predicate accept only the exact string "4", so a peer that
     * reports any other version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dalmedex", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Ids start at 0 and increase by one per call. MessageRideInput gets 0, MessageTunerOpen
        // 14, MessageTunerState 15 and MessageFlyTo 20. Inserting or moving a line shifts the id
        // of every message registered after it.
        int id = 0;
        CHANNEL.registerMessage(id++, MessageRideInput.class, MessageRideInput::encode, MessageRideInput::decode, MessageRideInput::handle);
        CHANNEL.registerMessage(id++, MessageSeatAnchor.class, MessageSeatAnchor::encode, MessageSeatAnchor::decode, MessageSeatAnchor::handle);
        CHANNEL.registerMessage(id++, MessageFlightState.class, MessageFlightState::encode, MessageFlightState::decode, MessageFlightState::handle);
        CHANNEL.registerMessage(id++, MessageMountRequest.class, MessageMountRequest::encode, MessageMountRequest::decode, MessageMountRequest::handle);
        CHANNEL.registerMessage(id++, MessageCatchMe.class, MessageCatchMe::encode, MessageCatchMe::decode, MessageCatchMe::handle);
        CHANNEL.registerMessage(id++, MessageCarryRequest.class, MessageCarryRequest::encode, MessageCarryRequest::decode, MessageCarryRequest::handle);
        CHANNEL.registerMessage(id++, MessageAutoFlight.class, MessageAutoFlight::encode, MessageAutoFlight::decode, MessageAutoFlight::handle);
        CHANNEL.registerMessage(id++, MessageFireworkBoost.class, MessageFireworkBoost::encode, MessageFireworkBoost::decode, MessageFireworkBoost::handle);
        CHANNEL.registerMessage(id++, MessageBoostState.class, MessageBoostState::encode, MessageBoostState::decode, MessageBoostState::handle);
        CHANNEL.registerMessage(id++, MessageCinematic.class, MessageCinematic::encode, MessageCinematic::decode, MessageCinematic::handle);
        CHANNEL.registerMessage(id++, MessageSmashState.class, MessageSmashState::encode, MessageSmashState::decode, MessageSmashState::handle);
        CHANNEL.registerMessage(id++, MessageSpeciesProfile.class,
                MessageSpeciesProfile::encode, MessageSpeciesProfile::decode, MessageSpeciesProfile::handle);
        CHANNEL.registerMessage(id++, MessageProfilePatch.class,
                MessageProfilePatch::encode, MessageProfilePatch::decode, MessageProfilePatch::handle);
        CHANNEL.registerMessage(id++, MessageIndividualProfile.class,
                MessageIndividualProfile::encode, MessageIndividualProfile::decode, MessageIndividualProfile::handle);
        // Open (id 14) and its state reply (id 15) are registered next to each other.
        // MessageTunerOpen.handle answers through sendTunerState below.
        CHANNEL.registerMessage(id++, MessageTunerOpen.class,
                MessageTunerOpen::encode, MessageTunerOpen::decode, MessageTunerOpen::handle);
        CHANNEL.registerMessage(id++, MessageTunerState.class,
                MessageTunerState::encode, MessageTunerState::decode, MessageTunerState::handle);
        CHANNEL.registerMessage(id++, MessageProfileAck.class,
                MessageProfileAck::encode, MessageProfileAck::decode, MessageProfileAck::handle);
        CHANNEL.registerMessage(id++, MessageMountImpulse.class, MessageMountImpulse::encode, MessageMountImpulse::decode, MessageMountImpulse::handle);
        CHANNEL.registerMessage(id++, MessageRosterSync.class, MessageRosterSync::encode, MessageRosterSync::decode, MessageRosterSync::handle);
        CHANNEL.registerMessage(id++, MessageRosterEdit.class, MessageRosterEdit::encode, MessageRosterEdit::decode, MessageRosterEdit::handle);
        CHANNEL.registerMessage(id++, MessageFlyTo.class, MessageFlyTo::encode, MessageFlyTo::decode, MessageFlyTo::handle);
    }

    /** S->C roster refresh for one player. */
    public static void sendRoster(ServerPlayer player) {
        // The roster size from config and the player's roster list are both read at the moment of
        // sending.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MessageRosterSync(DalmeDexConfig.sunriderRosterSize(),
                        RiderRoster.list(player)));
    }

    /** S->C: a velocity impulse for the given mount, sent to one player. */
    public static void sendMountImpulse(ServerPlayer player, Entity mount, Vec3 velocity) {
        // The mount's id from m_19879_ and the velocity's three fields f_82479_, f_82480_ and
        // f_82481_ are copied into the message as separate values.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MessageMountImpulse(mount.m_19879_(), velocity.f_82479_, velocity.f_82480_, velocity.f_82481_));
    }

    /**
     * MessageTunerOpen.handle uses this for both the found reply and the notFound reply.
     */
    public static void sendTunerState(ServerPlayer player, MessageTunerState state) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state);
    }

    public static void sendAck(ServerPlayer player, MessageProfileAck ack) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), ack);
    }

    /** S->C: push one species' tuning to every client. */
    public static void broadcastSpeciesProfile(String speciesId, SpeciesFlightConfig cfg) {
        // ALL reaches every connected client, not just those near an entity using this species.
        CHANNEL.send(PacketDistributor.ALL.noArg(), MessageSpeciesProfile.of(speciesId, cfg));
    }

    /** S->C: push every tuned species in the world config to one client. */
    public static void sendAllSpeciesProfiles(ServerPlayer player) {
        // Sends one packet per species entry in the world config, read from DalmeDexConfig.root()
        // on each call.
        for (Map.Entry<String, SpeciesFlightConfig> entry
                : DalmeDexConfig.root().species.entrySet()) {
            // Entries whose config is null are skipped, so those species produce no packet.
            if (entry.getValue() == null) continue;
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    MessageSpeciesProfile.of(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * S->C: broadcast one entity's individual profile to every watcher tracking that entity.
     */
    public static void broadcastIndividualProfile(
            PokemonEntity entity,
            IndividualProfile profile) {
        // The send is skipped when the entity's level is not a ServerLevel.
        if (entity.m_9236_() instanceof ServerLevel) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    MessageIndividualProfile.of(entity, profile));
        }
    }

    /**
     * S->C: resolve one entity's individual profile and deliver it to a single player.
     */
    public static void sendIndividualProfileToRider(
            ServerPlayer player,
            PokemonEntity entity) {
        // Unlike broadcastIndividualProfile, this helper resolves the profile itself through
        // ProfileResolver, sends to one player only, and has no ServerLevel check.
        IndividualProfile profile =
                ProfileResolver.individual(entity);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                MessageIndividualProfile.of(entity, profile));
    }

    /**
     * Client -> server. Call only on the logical client.
     */
    public static void sendToServer(Object msg) {
        // Per its contract, this is only to be called on the logical client, since the channel
        // sends the packet to the connected server.
        CHANNEL.sendToServer(msg);
    }

    public static void syncFlightState(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel) {
            // Only on a ServerLevel is a flight state snapshot built from the entity and sent to
            // the entity's trackers and the entity itself.
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), MessageFlightState.of(entity));
        }
    }

    public static void syncCinematic(ServerPlayer player, CinematicFlight.Phase phase, boolean active) {
        // The three-argument overload passes a null anchor through to MessageCinematic.of.
        syncCinematic(player, phase, active, null);
    }

    public static void syncCinematic(ServerPlayer player, CinematicFlight.Phase phase, boolean active, Vec3 anchor) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), MessageCinematic.of(phase, active, anchor));
    }

    public static void syncFireworkBoost(Entity entity, FlightData data) {
        // If the flight data is null or the level is not a ServerLevel, nothing is sent. Otherwise
        // both the remaining and the total firework boost ticks are sent.
        if (data != null && entity.m_9236_() instanceof ServerLevel) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new MessageBoostState(entity.m_19879_(), data.fireworkBoostTicks, data.fireworkBoostTotalTicks));
        }
    }

    /**
     * Same guard as syncFireworkBoost. It sends the remaining and total smash slowdown ticks from
     * the same FlightData.
     */
    public static void syncBlockSmash(Entity entity, FlightData data) {
        if (data != null && entity.m_9236_() instanceof ServerLevel) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new MessageSmashState(entity.m_19879_(), data.smashSlowdownTicks, data.smashSlowdownTotalTicks));
        }
    }
}
