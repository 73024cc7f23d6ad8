package com.dalmedex.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.AutoFlightController;
import com.dalmedex.flight.CatchMe;
import com.dalmedex.flight.CinematicFlight;
import com.dalmedex.flight.ServerMotionTracker;
import com.dalmedex.network.MessageFlyTo;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileAuthority;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.rod.SunriderEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Game-bus handlers. Each returns early unless the entity is a PokemonEntity that carries
 * FlightData.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {

    private CommonEvents() {}

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only Cobblemon entities get FlightData, so the handlers below treat a missing capability
        // as "not ours" and return.
        if (event.getObject() instanceof PokemonEntity) {
            event.addCapability(FlightDataProvider.ID, new FlightDataProvider());
        }
    }

    // ---------------------------------------------------------------------
    // Mount / dismount: a flight session starts only for a mount that was
    // validated server-side beforehand, and ends when the pilot (or the last
    // rider) leaves.
    // ---------------------------------------------------------------------
    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        if (!(event.getEntityBeingMounted() instanceof PokemonEntity pokemon)) return;
        if (!(event.getEntityMounting() instanceof Player player)) return;

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return;
        // Server only: a passengers update re-seats everyone on the client, which must not end the synced session.
        if (pokemon.m_9236_().f_46443_) return;

        if (event.isMounting()) {
            // The validation flag is consumed by every mount attempt.
            boolean intended = data.pendingValidatedMount;
            // Clearing the flag before the check means a validation can never carry over to a
            // later, unvalidated mount.
            data.pendingValidatedMount = false;
            // A session starts only if the list is still empty when the event fires, so the
            // mounting player is first and becomes the pilot. A second rider joining never starts
            // a session.
            if (intended && pokemon.m_20197_().isEmpty()) {
                FlightLifecycle.onMount(pokemon, data);
            }
        } else {
            // The pilot is the first entry. Another rider leaving ends the session only when at
            // most one entry remains, which counts the leaver.
            boolean pilotLeaving = !pokemon.m_20197_().isEmpty() && pokemon.m_20197_().get(0) == player;
            if (pilotLeaving || pokemon.m_20197_().size() <= 1) {
                // Fall distance is reset on both so the ride's accumulated value is not applied on
                // landing.
                pokemon.f_19789_ = 0.0F;
                player.f_19789_ = 0.0F;
                FlightLifecycle.onDismount(pokemon, data);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Server-side per-tick driver: runs the mounted session, detects a lost
    // rider, and cleans up stale flight state while idle.
    // ---------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return; // server-authoritative

        if (!(entity instanceof PokemonEntity pokemon)) return;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return;

        // Once per entity: restore gravity on an unmounted entity that still has
        // it disabled; while idle, periodically clear stale lock state.
        if (!data.staleGravityChecked) {
            // The flag is set first, so this check runs once per capability instance even if the
            // entity stays unmounted.
            data.staleGravityChecked = true;
            if (!data.mounted && pokemon.m_20068_()) pokemon.m_20242_(false);
        }
        if (!data.mounted) {
            // (f_19797_ & 63) == 0 holds once every 64 values (0, 64, 128, ...), which keeps the
            // idle cleanup sparse.
            if ((pokemon.f_19797_ & 63) == 0) FlightLifecycle.clearStaleLock(pokemon, data);
            return;
        }

        // If the entity is mounted but has no riders, the session is ended here so serverTick
        // never runs without a pilot.
        if (pokemon.m_20197_().isEmpty()) {
            FlightLifecycle.onDismount(pokemon, data);
            return;
        }
        FlightLifecycle.serverTick(pokemon, data);
    }

    // ---------------------------------------------------------------------
    // Per-tick server bookkeeping that runs regardless of any mount.
    // ---------------------------------------------------------------------
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END. Filtering to END runs this bookkeeping once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        ServerMotionTracker.tick(event.getServer());
        CatchMe.serverTick(event.getServer());
        AutoFlightController.serverTick(event.getServer());
        CinematicFlight.serverTick(event.getServer());
        SunriderEffects.serverTick(event.getServer());
        // The fall auto-mount check runs for every listed player each tick, whether or not they
        // are riding.
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            CatchMe.tryAutoMountOnFall(p);
        }
    }

    // ---------------------------------------------------------------------
    // Logout: leave a Pokémon mount and drop all per-player state.
    // ---------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        // The player leaves the mount before the per-player maps are cleared.
        if (player.m_20202_() instanceof PokemonEntity) player.m_8127_();
        ProfileAuthority.forget(player.m_20148_());
        ServerMotionTracker.forget(player.m_20148_());
        MessageFlyTo.forget(player.m_20148_());
        TpFlyCommand.forget(player.m_20148_());
        if (player instanceof ServerPlayer sp) CatchMe.onLogout(sp);
    }

    // ---------------------------------------------------------------------
    // Send a Pokémon's individual profile to a player who starts tracking it.
    // ---------------------------------------------------------------------
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof PokemonEntity pokemon
                && event.getEntity() instanceof ServerPlayer rider) {
            IndividualProfile individual = ProfileResolver.individual(pokemon);
            // Nothing is sent for a null or empty individual profile.
            if (individual != null && !individual.isEmpty()) {
                PRNetwork.sendIndividualProfileToRider(rider, pokemon);
            }
        }
    }
}
