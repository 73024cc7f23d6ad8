package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Firework-rocket speed boost for the mounted flight: the rocket check and consumption at
 * activation, the timed speed boost, the launch sound and the particle burst. Governed by
 * {@link DalmeDexConfig#fireworkBoostEnabled()} and a rocket in hand.
 */
public final class FireworkBoost {

    private FireworkBoost() {
    }

    /**
     * Try to start a boost. Requires the config option, a mounted airborne rider, and a
     * firework rocket in the main or off hand; consumes one rocket unless the rider is in
     * creative. No-ops while a boost is still running or there is no rocket.
     *
     * @return true if a boost actually started.
     */
    public static boolean tryStart(Player rider, PokemonEntity pokemon, FlightData data) {
        if (!DalmeDexConfig.fireworkBoostEnabled()) {
            return false;
        }
        // Only a mounted rider whose mount is flying or taking off can boost.
        if (data == null || !(data.mounted && (data.flying || data.takeoff))) {
            return false;
        }
        // A running boost is neither stacked nor refreshed.
        if (data.fireworkBoostTicks > 0) {
            return false;
        }
        InteractionHand hand = findRocket(rider);
        if (hand == null) {
            return false;
        }
        ItemStack stack = rider.m_21120_(hand);
        if (!rider.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // The starting length is stored so speedMultiplier can taper. With 40 ticks and strength
        // 2.0, the multiplier is 2.0 at start, 1.5 with 20 ticks left and 1.025 with 1 left.
        data.fireworkBoostTicks = DalmeDexConfig.fireworkBoostTicks();
        data.fireworkBoostTotalTicks = data.fireworkBoostTicks;
        return true;
    }

    private static InteractionHand findRocket(Player rider) {
        // The main hand is checked before the off hand, so a rocket is taken from the main hand
        // when both hold one.
        for (InteractionHand hand : InteractionHand.values()) {
            if (rider.m_21120_(hand).m_150930_(Items.f_42688_)) {
                return hand;
            }
        }
        return null;
    }

    /** Launch sound and particle burst behind the mount on activation. Server-side, visible to all. */
    public static void playEffects(PokemonEntity pokemon) {
        if (!(pokemon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_6263_(null, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                PRSounds.BOOST_LAUNCH.get(), SoundSource.NEUTRAL, 1.0F, 1f);
        // Burst behind the tail (opposite the mount's forward facing) so it reads as a jet.
        Vec3 back = pokemon.m_20154_().m_82490_(-1.0).m_82541_();
        double x = pokemon.m_20185_() + back.f_82479_ * pokemon.m_20205_();
        double y = pokemon.m_20186_() + pokemon.m_20206_() * 0.5 + back.f_82480_ * pokemon.m_20205_();
        double z = pokemon.m_20189_() + back.f_82481_ * pokemon.m_20205_();
        level.m_8767_(ParticleTypes.f_123815_, x, y, z, 40, 0.4, 0.4, 0.4, 0.25);
        level.m_8767_(ParticleTypes.f_123796_, x, y, z, 12, 0.3, 0.3, 0.3, 0.05);
    }

    /** Drain one tick from an active boost. */
    public static void tick(FlightData data) {
        // The counter stops at 0 and never goes negative.
        if (data.fireworkBoostTicks > 0) {
            data.fireworkBoostTicks--;
        }
    }

    /**
     * Current forward-speed multiplier: {@code 1.0} when no boost is active, the configured
     * strength at activation, tapering linearly to {@code 1.0} at the end.
     */
    public static double speedMultiplier(FlightData data) {
        // The total-ticks check prevents a division by zero. A configured strength below 1.0 would
        // slow the mount instead.
        if (data == null || data.fireworkBoostTicks <= 0 || data.fireworkBoostTotalTicks <= 0) {
            return 1.0;
        }
        double fraction = data.fireworkBoostTicks / (double) data.fireworkBoostTotalTicks;
        return 1.0 + (DalmeDexConfig.fireworkBoostStrength() - 1.0) * fraction;
    }

    /** Normalized remaining-boost fraction in {@code [0, 1]}. */
    public static float intensity(FlightData data) {
        if (data == null || data.fireworkBoostTicks <= 0 || data.fireworkBoostTotalTicks <= 0) {
            return 0.0F;
        }
        return data.fireworkBoostTicks / (float) data.fireworkBoostTotalTicks;
    }
}
