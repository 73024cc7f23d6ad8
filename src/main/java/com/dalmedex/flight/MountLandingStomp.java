/*
 * Applies a landing shockwave for a ridden Pokémon on the server. tryTrigger runs only if the
 * config enables it, the level is a ServerLevel and the first passenger is a Player. It derives an
 * intensity from the recorded dive pitch and the firework boost. It then damages and knocks back
 * each valid living target inside a radius sized by the mount's width, scaled down linearly with
 * horizontal distance. Physical damage and the type-based elemental bonus are both multiplied by
 * the recorded impact speed factor. Particles, sounds and world-wide elemental effects follow the
 * target loop.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server-side stomp shockwave as Pokémon land after a sufficiently steep dive. The strength comes
 * from the recorded dive pitch {@code lastDivePitchDegrees} and any firework boost, then elemental
 * landing effects are added by the Pokémon's types.
 */
public final class MountLandingStomp {

    private MountLandingStomp() {}

    public static void tryTrigger(PokemonEntity pokemon, FlightData data) {
        if (!DalmeDexConfig.landingStompEnabled()) {
            return;
        }
        if (!(pokemon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (pokemon.m_20197_().isEmpty() || !(pokemon.m_20197_().get(0) instanceof Player)) {
            return;
        }
        double intensity = stompIntensity(data);
        // A negative value is the marker stompIntensity uses for a dive too shallow to stomp; an
        // intensity of exactly zero still triggers.
        if (intensity < 0.0) {
            return;
        }
        // Width is floored at 0.6, then size/1.2 is clamped to [0.7, 2.0]. A width of 1.8 gives
        // 1.5 times the configured radius, and a width of 0.5 gives 0.7 times.
        double size = Math.max(0.6, pokemon.m_20205_());
        double radius = DalmeDexConfig.landingStompRadius() * Mth.m_14008_(size / 1.2, 0.7, 2.0);
        // Knockback scales from 60% of the configured value at intensity 0 up to 100% at intensity
        // 1.
        double knockback = DalmeDexConfig.landingStompKnockback() * (0.6 + 0.4 * intensity);
        // Resolve this Pokémon's types once; the same types drive the elemental damage and
        // the shockwave effects so they always agree.
        Set<String> types = StompElementalEffects.typesOf(pokemon);
        // Faster impacts scale both the physical and the elemental damage.
        double speedMult = RideCombat.speedDamageMultiplier(data.lastImpactSpeed);
        double physical = Mth.m_14139_(
            intensity,
            DalmeDexConfig.landingStompDamageMin(),
            DalmeDexConfig.landingStompDamageMax()
        ) * speedMult;
        double elemental = StompElementalEffects.bonusDamage(types, pokemon, intensity) * speedMult;
        double damage = physical + elemental;
        // The box reaches only half the radius vertically. Its horizontal corners lie outside the
        // circle, so the distance check below trims them.
        AABB area = pokemon.m_20191_().m_82377_(radius, radius * 0.5, radius);
        for (LivingEntity target : level.m_6443_(
            LivingEntity.class,
            area,
            candidate -> RideCombat.isValidTarget(pokemon, candidate)
        )) {
            double dx = pokemon.m_20185_() - target.m_20185_();
            double dz = pokemon.m_20189_() - target.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > radius) {
                continue;
            }
            // Falloff is 1 at the mount's centre and drops to 0 at the edge. For example, dist 2
            // with radius 4 gives 0.5 of both damage and knockback.
            double falloff = 1.0 - (dist / radius);
            target.m_6469_(
                pokemon.m_269291_().m_269333_(pokemon),
                (float) (damage * falloff)
            );
            // The direction runs from the target toward the mount, which by vanilla convention
            // pushes the target away. A target standing almost exactly underneath gets a fixed
            // direction, since a zero vector gives no push.
            target.m_147240_(
                knockback * falloff,
                dist < 0.001 ? 0.0 : dx,
                dist < 0.001 ? 1.0 : dz
            );
            // Adds a small upward lift, also scaled by falloff, on top of the horizontal
            // knockback.
            target.m_20256_(target.m_20184_().m_82520_(0.0, 0.2 * falloff, 0.0));
            StompElementalEffects.applyToTarget(types, pokemon, target, intensity, falloff);
        }
        // These run once per stomp after the loop, even when no target was in range.
        playEffects(level, pokemon, radius, intensity);
        StompElementalEffects.applyToWorld(types, level, pokemon, radius, intensity);
    }

    /**
     * Returns -1 when the dive pitch is below the configured minimum angle. Otherwise a firework
     * boost can only raise the angle-based intensity, never lower it.
     */
    private static double stompIntensity(FlightData data) {
        double byAngle = RideCombat.angleIntensity(
            data.lastDivePitchDegrees,
            DalmeDexConfig.landingStompMinAngleDegrees()
        );
        if (byAngle < 0.0) {
            return -1.0;
        }
        return Math.max(byAngle, FireworkBoost.intensity(data));
    }

    private static void playEffects(ServerLevel level, PokemonEntity pokemon, double radius, double intensity) {
        double x = pokemon.m_20185_();
        double y = pokemon.m_20186_();
        double z = pokemon.m_20189_();
        BlockPos below = pokemon.m_20183_().m_7495_();
        BlockState ground = level.m_8055_(below);
        // Dust rings appear only when the block below the mount is not air. Ring 1 sits at half
        // the radius with 8 points, and ring 2 at the full radius with 16 points.
        if (!ground.m_60795_()) {
            BlockParticleOption groundDust = new BlockParticleOption(ParticleTypes.f_123794_, ground);
            for (int ring = 1; ring <= 2; ring++) {
                double ringRadius = radius * ring / 2.0;
                int points = 8 * ring;
                for (int i = 0; i < points; i++) {
                    double angle = Math.PI * 2.0 * i / points;
                    double px = x + Math.cos(angle) * ringRadius;
                    double pz = z + Math.sin(angle) * ringRadius;
                    level.m_8767_(groundDust, px, y + 0.1, pz, 1, 0.05, 0.02, 0.05, 0.03);
                }
            }
        }
        // The sweep count grows with intensity. For example, intensity 0.5 gives 6 + 3 = 9 points
        // on a circle at half the radius.
        int sweepPoints = 6 + (int) (6.0 * intensity);
        for (int i = 0; i < sweepPoints; i++) {
            double angle = Math.PI * 2.0 * i / sweepPoints;
            double px = x + Math.cos(angle) * radius * 0.5;
            double pz = z + Math.sin(angle) * radius * 0.5;
            level.m_8767_(ParticleTypes.f_123766_, px, y + 0.05, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // The particle count runs from 8 at intensity 0 to 24 at intensity 1, spread over 40% of
        // the radius horizontally.
        level.m_8767_(
            ParticleTypes.f_123796_,
            x,
            y + 0.2,
            z,
            8 + (int) (16.0 * intensity),
            radius * 0.4,
            0.15,
            radius * 0.4,
            0.05
        );
        level.m_8767_(
            ParticleTypes.f_123755_,
            x,
            y + 0.3,
            z,
            4 + (int) (8.0 * intensity),
            radius * 0.3,
            0.2,
            radius * 0.3,
            0.03
        );
        // The pitch varies randomly between 0.85 and 0.95 so that repeated stomps do not sound
        // identical.
        level.m_6263_(
            null,
            x,
            y,
            z,
            PRSounds.LANDING_STOMP.get(),
            SoundSource.NEUTRAL,
            1.0f,
            0.85f + level.f_46441_.m_188501_() * 0.1f
        );
        level.m_6263_(
            null,
            x,
            y,
            z,
            SoundEvents.f_12361_,
            SoundSource.NEUTRAL,
            (float) (0.8 + 0.4 * intensity),
            0.55f
        );
        // The ground block's own sound is played only when that block is not air, matching the
        // dust rings above.
        if (!ground.m_60795_()) {
            level.m_6263_(
                null,
                x,
                y,
                z,
                ground.m_60827_().m_56776_(),
                SoundSource.NEUTRAL,
                0.6f,
                0.6f
            );
        }
    }
}
