/*
 * Toggles carrying for a ridden pokemon: toggle checks that the rider sits on a mounted pokemon
 * whose profile allows carrying, then releases the current passenger or grabs a new one. The
 * carried entity is tracked only by its numeric id in FlightData, with carryAnchor cleared
 * whenever that id is set or reset. carried re-checks the id on each lookup and erases it if the
 * entity is gone, dead or no longer riding this pokemon. After a successful grab or release, a
 * sound plays and flight state is resynced.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.ProfileResolver;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lets a ridden Pokémon pick up another living entity as a passenger and
 * drop it again. The carried entity's id is stored in {@link FlightData}.
 */
public final class PokemonCarry {

    /** Weight of how directly the rider looks at a candidate, against its normalized distance. */
    private static final double AIM_WEIGHT = 2.5;

    private PokemonCarry() {
    }

    private static Level level(PokemonEntity pokemon) {
        return pokemon.m_9236_();
    }

    /** Picks up a target, or drops the currently carried entity. */
    public static void toggle(ServerPlayer rider) {
        if (!(rider.m_20202_() instanceof PokemonEntity pokemon)) {
            return;
        }
        // No flight data or not mounted means the toggle is silently ignored.
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) {
            return;
        }
        SpeciesFlightConfig config = ProfileResolver.effective(pokemon);
        if (!config.canCarryOthers) {
            rider.m_5661_(Component.m_237115_("message.dalmedex.carry.unable"), true);
            return;
        }
        // carried() also clears a stale id, so a vanished passenger makes this branch grab instead
        // of release.
        if (carried(pokemon, data) != null) {
            release(pokemon, data);
        } else {
            grab(pokemon, data, rider, config);
        }
    }

    /** Resolves the carried entity, dropping the reference if it no longer exists or isn't aboard this pokemon. */
    public static Entity carried(PokemonEntity pokemon, FlightData data) {
        // An id of 0 means nothing is carried.
        if (data.carriedEntityId == 0) {
            return null;
        }
        Entity entity = level(pokemon).m_6815_(data.carriedEntityId);
        if (entity == null || !entity.m_6084_() || entity.m_20202_() != pokemon) {
            data.carriedEntityId = 0;
            data.carryAnchor = null;
            return null;
        }
        return entity;
    }

    /**
     * Releases the carried entity, if any; callers need not check carried() first.
     */
    public static void release(PokemonEntity pokemon, FlightData data) {
        Entity entity = carried(pokemon, data);
        // The reference is cleared before the early return, so the state resets even when the
        // entity is already gone.
        data.carriedEntityId = 0;
        data.carryAnchor = null;
        if (entity == null) {
            return;
        }
        entity.m_8127_();
        level(pokemon).m_5594_(null, pokemon.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.5f, 0.7f);
        PRNetwork.syncFlightState(pokemon);
    }

    private static void grab(PokemonEntity pokemon, FlightData data, ServerPlayer rider, SpeciesFlightConfig config) {
        LivingEntity target = findTarget(pokemon, rider, config);
        if (target == null) {
            rider.m_5661_(Component.m_237115_("message.dalmedex.carry.no_target"), true);
            return;
        }
        // If the ride attempt returns false, nothing is recorded and no sound or sync happens.
        if (!target.m_7998_(pokemon, true)) {
            return;
        }
        data.carriedEntityId = target.m_19879_();
        data.carryAnchor = null;
        level(pokemon).m_5594_(null, pokemon.m_20183_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 0.6f, 1.4f);
        PRNetwork.syncFlightState(pokemon);
    }

    /**
     * Picks the valid candidate within {@link SpeciesFlightConfig#carryRange}
     * that best matches the rider's look direction, penalized by distance.
     */
    private static LivingEntity findTarget(PokemonEntity pokemon, ServerPlayer rider, SpeciesFlightConfig config) {
        // Ranges below 1 block are raised to 1, which also keeps the distance divisor below
        // positive.
        double searchRadius = Math.max(1.0, config.carryRange);
        AABB box = pokemon.m_20191_().m_82400_(searchRadius);
        List<LivingEntity> carryable = level(pokemon).m_6443_(LivingEntity.class, box,
                e -> isValidTarget(e, pokemon, rider, config));
        if (carryable.isEmpty()) {
            return null;
        }
        Vec3 eye = rider.m_146892_();
        Vec3 look = rider.m_20154_();

        LivingEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (LivingEntity candidate : carryable) {
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye);
            double distance = toTarget.m_82553_();
            // Skips a candidate whose centre is at the rider's eye, where the direction cannot be
            // normalized.
            if (distance < 0.0001) {
                continue;
            }
            // Cosine between the look vector and the unit direction to the target: 1 straight
            // ahead, -1 directly behind.
            double aim = look.m_82526_(toTarget.m_82490_(1.0 / distance));
            // Aim outweighs distance: with radius 8, aim 0.8 at distance 4 scores 2.0 - 0.5 = 1.5,
            // and aim 1.0 at distance 8 also scores 1.5; on ties the strict comparison keeps the
            // earlier candidate.
            double score = aim * AIM_WEIGHT - distance / searchRadius;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isValidTarget(LivingEntity candidate, PokemonEntity pokemon, Player rider,
                                          SpeciesFlightConfig config) {
        // Excludes the carrier, the rider and dead entities.
        if (candidate == pokemon || candidate == rider || !candidate.m_6084_()) {
            return false;
        }
        if (candidate.m_20159_() || candidate.m_20160_()) { // already riding/being ridden by something
            return false;
        }
        // Creative and spectator players can't be carried; anything else only if narrow enough.
        if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // Width is the only size limit; height is not checked.
        return candidate.m_20205_() <= config.carryMaxWidth;
    }

}
