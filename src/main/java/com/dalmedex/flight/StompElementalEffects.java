package com.dalmedex.flight;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.DalmeDexConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Type-flavored effects for Pokémon Stomp, derived from the mount's types: fire ignites,
 * poison leaves a toxic cloud, ghost blinds, flying launches, electric calls lightning and
 * dragon scatters soul fire.
 *
 * All gating is re-read from {@link DalmeDexConfig} on every call.
 */
public final class StompElementalEffects {

    /**
     * These must stay lowercase: typesOf lowercases every name, and all checks compare against
     * these constants.
     */
    private static final String FIRE = "fire";
    private static final String POISON = "poison";
    private static final String FLYING = "flying";
    private static final String ELECTRIC = "electric";
    private static final String DRAGON = "dragon";
    private static final String GHOST = "ghost";

    private StompElementalEffects() {}

    /** Lowercase type names (e.g. "fire", "poison") of the given Pokémon; empty when none. */
    public static Set<String> typesOf(PokemonEntity pokemon) {
        Set<String> out = new HashSet<>(2);
        try {
            for (ElementalType t : pokemon.getPokemon().getTypes()) {
                // Null types or names are skipped; Locale.ROOT keeps lowercasing independent of
                // the default locale, so matches hold under locales with special casing.
                if (t == null || t.getName() == null) continue;
                out.add(t.getName().toLowerCase(Locale.ROOT));
            }
        } catch (Throwable ignored) {
            // Pokémon data unavailable — contribute nothing rather than fail.
        }
        return out;
    }

    /**
     * Bonus damage of the elemental layer, scaled by intensity and the mount's stats. Zero when
     * disabled or the mount has none of the handled types.
     */
    public static double bonusDamage(Set<String> types, PokemonEntity pokemon, double intensity) {
        // A mount whose types are all unhandled gets no bonus, even with the elemental layer
        // enabled.
        if (types.isEmpty() || !DalmeDexConfig.stompElementalEnabled() || !hasAnyEffect(types)) return 0;
        // Example: base 4, intensity 1.5 and a stat multiplier of 1.2 give 7.2.
        return DalmeDexConfig.stompElementalDamageBase() * intensity * RideCombat.statDamageMultiplier(pokemon);
    }

    private static boolean hasAnyEffect(Set<String> types) {
        return types.contains(FIRE) || types.contains(POISON) || types.contains(FLYING)
                || types.contains(ELECTRIC) || types.contains(DRAGON) || types.contains(GHOST);
    }

    /**
     * Per-target typed effects for the mount's types.
     *
     * <p>{@code intensity} is the move's own scale; {@code falloff} is a per-target (0..1)
     * scale applied to durations and launch strength.</p>
     *
     * @param pokemon the mount — the wind-sweep launch blows away from it.
     */
    public static void applyToTarget(Set<String> types, PokemonEntity pokemon, LivingEntity target,
                                     double intensity, double falloff) {
        if (!DalmeDexConfig.stompElementalEnabled() || types.isEmpty()) return;

        if (types.contains(FIRE)) {
            // Burn scales by both intensity and falloff. Example: 5 s at intensity 1 and falloff
            // 0.5 gives 2.5, rounded to 3; a result of 0 applies nothing.
            int burn = (int) Math.round(DalmeDexConfig.stompBurnSeconds() * intensity * falloff);
            if (burn > 0) target.m_20254_(burn);
        }
        if (types.contains(POISON)) {
            // Poison and blindness lengths ignore intensity; seconds times 20 gives ticks.
            // Example: 3 s at falloff 0.4 is 24 ticks.
            int ticks = (int) Math.round(DalmeDexConfig.stompPoisonCloudSeconds() * 20 * falloff);
            if (ticks > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, ticks, 0));
        }
        if (types.contains(GHOST)) {
            int ticks = (int) Math.round(DalmeDexConfig.stompBlindnessSeconds() * 20 * falloff);
            if (ticks > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0));
        }
        if (types.contains(FLYING)) {
            // Wind sweep: launch the target upward and radially away from the mount.
            double strength = DalmeDexConfig.stompWindLaunchStrength() * intensity * falloff;
            if (strength > 0) {
                Vec3 away = target.m_20182_().m_82546_(pokemon.m_20182_());
                double horiz = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
                // A target almost straight above or below the mount has no usable horizontal
                // direction, so it gets lift only rather than a division by a near-zero length.
                Vec3 dir = horiz < 1.0e-3 ? Vec3.f_82478_ : new Vec3(away.f_82479_ / horiz, 0, away.f_82481_ / horiz);
                // Outward push is 60% of the strength while lift gets all of it, both added to the
                // current velocity. Example: strength 1 gives 0.6 outward and 1 up.
                Vec3 push = dir.m_82490_(strength * 0.6);
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, strength, push.f_82481_));
                target.f_19864_ = true;
            }
        }
    }

    /**
     * World effects anchored to the mount. {@code radius} is the effective splash radius in
     * blocks; {@code intensity} scales particle and effect counts.
     */
    public static void applyToWorld(Set<String> types, ServerLevel level, PokemonEntity pokemon,
                                    double radius, double intensity) {
        if (!DalmeDexConfig.stompElementalEnabled() || types.isEmpty()) return;
        double x = pokemon.m_20185_(), y = pokemon.m_20186_(), z = pokemon.m_20189_();

        if (types.contains(FIRE)) {
            level.m_8767_(ParticleTypes.f_123744_, x, y + 0.2, z,
                    (int) (24 * intensity) + 8, radius * 0.5, 0.2, radius * 0.5, 0.06);
            level.m_6263_(null, x, y, z, SoundEvents.f_11874_, SoundSource.NEUTRAL, 1.0F, 0.8F);
            scatterFire(level, pokemon, radius, intensity, /*soulFire=*/false);
        }
        if (types.contains(DRAGON)) {
            level.m_8767_(ParticleTypes.f_123745_, x, y + 0.2, z,
                    (int) (24 * intensity) + 8, radius * 0.5, 0.2, radius * 0.5, 0.06);
            level.m_6263_(null, x, y, z, SoundEvents.f_12404_, SoundSource.NEUTRAL, 1.0F, 0.6F);
            scatterFire(level, pokemon, radius, intensity, /*soulFire=*/true);
        }
        if (types.contains(POISON)) {
            spawnPoisonCloud(level, pokemon, radius, intensity);
        }
        if (types.contains(FLYING)) {
            level.m_8767_(ParticleTypes.f_123796_, x, y + 0.3, z,
                    (int) (30 * intensity) + 10, radius * 0.6, 0.1, radius * 0.6, 0.25);
        }
        if (types.contains(ELECTRIC)) {
            strikeLightning(level, pokemon, radius, intensity);
        }
    }

    /**
     * Lightning bolts scattered at random spots within the splash radius; the count scales
     * with intensity.
     */
    private static void strikeLightning(ServerLevel level, PokemonEntity pokemon,
                                        double radius, double intensity) {
        // At least one bolt always strikes, even when the configured count times intensity rounds
        // to zero.
        int bolts = Math.max(1, (int) Math.round(DalmeDexConfig.stompLightningCount() * intensity));
        for (int i = 0; i < bolts; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Distance is uniform in radius, not in area, so strikes cluster toward the mount.
            double dist = level.f_46441_.m_188500_() * radius;
            double bx = pokemon.m_20185_() + Math.cos(angle) * dist;
            double bz = pokemon.m_20189_() + Math.sin(angle) * dist;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            // A failed creation ends the whole volley, not just this bolt.
            if (bolt == null) return;
            bolt.m_6027_(bx, pokemon.m_20186_(), bz);
            // Visual only: the bolt neither ignites blocks nor damages entities.
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
    }

    /**
     * A lingering poison cloud around the mount that shrinks to nothing over its duration.
     */
    private static void spawnPoisonCloud(ServerLevel level, PokemonEntity pokemon,
                                         double radius, double intensity) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_());
        cloud.m_19718_(pokemon);
        cloud.m_19712_((float) radius);
        // Cloud lifetime scales with intensity, but the poison it applies does not.
        cloud.m_19734_((int) Math.round(DalmeDexConfig.stompPoisonCloudSeconds() * 20 * intensity));
        // Shrink per tick is the radius over the lifetime, so the cloud reaches zero as it
        // expires; max(1, ...) avoids dividing by zero when the lifetime rounds to 0. Example:
        // radius 4 over 80 ticks shrinks 0.05 per tick.
        cloud.m_19738_(-cloud.m_19743_() / Math.max(1, cloud.m_19748_()));
        cloud.m_19740_(5);
        cloud.m_19716_(new MobEffectInstance(MobEffects.f_19614_,
                (int) Math.round(DalmeDexConfig.stompPoisonCloudSeconds() * 20), 0));
        cloud.m_19714_(0x4E9331);
        level.m_7967_(cloud);
        level.m_6263_(null, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                SoundEvents.f_11914_, SoundSource.NEUTRAL, 0.8F, 1.4F);
    }

    /**
     * Scatter fire (or soul fire) across the splash ring: for a handful of randomized spots
     * within {@code radius}, find an air cell resting on a sturdy surface and place fire there.
     * The number of attempts scales with intensity. Gated by config and the game rule.
     */
    private static void scatterFire(ServerLevel level, PokemonEntity pokemon,
                                    double radius, double intensity, boolean soulFire) {
        if (!DalmeDexConfig.stompFireBlocksEnabled()) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        // These are attempts, not placements: intensity 1.5 gives 9 tries, and below about 0.083
        // it rounds to none.
        int budget = (int) Math.round(6 * intensity);
        for (int n = 0; n < budget; n++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * radius;
            BlockPos spot = BlockPos.m_274561_(
                    pokemon.m_20185_() + Math.cos(angle) * dist,
                    pokemon.m_20186_() + 0.5,
                    pokemon.m_20189_() + Math.sin(angle) * dist);
            // Scan up to three cells down for an air cell with a sturdy top face beneath it.
            for (int dy = 0; dy < 3; dy++) {
                BlockPos air = spot.m_6625_(dy);
                // Occupied cells are skipped so the scan can reach a lower air cell.
                if (!level.m_8055_(air).m_60795_()) continue;
                BlockPos below = air.m_7495_();
                if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue;
                BlockState fire = soulFire ? Blocks.f_50084_.m_49966_()
                        : BaseFireBlock.m_49245_(level, air);
                // Soul fire is only placed where it can survive; regular fire is placed as is.
                if (soulFire && !fire.m_60710_(level, air)) break;
                level.m_46597_(air, fire);
                // Each attempt places at most one block.
                break;
            }
        }
    }
}
