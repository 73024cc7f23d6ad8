package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.DalmeDexConfig;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * State-free helpers for ride combat: pitch intensity, damage multipliers
 * from the Pokémon's level/Special Attack and from speed, and target
 * validation.
 */
public final class RideCombat {

    private RideCombat() {
    }

    /** Raw pitch in degrees, negative = looking up. */
    public static double pitchDegrees(Player pilot) {
        return pilot.m_146909_();
    }

    /**
     * Maps a pitch to an intensity: -1.0 below {@code minIntensityPitch},
     * otherwise a linear ramp from 0.0 at {@code minIntensityPitch} to 1.0 at
     * 90 degrees (1.0 if the cutoff is at or beyond 90).
     */
    public static double angleIntensity(double pitchDeg, double minIntensityPitch) {
        // -1.0 marks a pitch below the cutoff. Callers must check for it before using the result
        // as a factor.
        if (pitchDeg < minIntensityPitch) return -1.0;
        // Guards the division below against a zero or negative span.
        if (minIntensityPitch >= 90.0) return 1.0;
        // Example: cutoff 30 and pitch 60 give 0.5.
        return Mth.m_14008_((pitchDeg - minIntensityPitch) / (90.0 - minIntensityPitch), 0.0, 1.0);
    }

    /**
     * Damage multiplier from the Pokémon's level times Special Attack, each
     * normalized by its configured reference, blended by the configured
     * influence and clamped to the configured range. Returns 1.0 when the
     * influence is off or the stats can't be read.
     */
    public static double statDamageMultiplier(PokemonEntity pokemon) {
        double influence = DalmeDexConfig.impactStatInfluence();
        if (influence <= 0.0) return 1.0;

        int level;
        int specialAttack;
        try {
            level = pokemon.getPokemon().getLevel();
            specialAttack = pokemon.getPokemon().getSpecialAttack();
        } catch (Throwable t) {
            return 1.0;
        }
        if (level <= 0 || specialAttack <= 0) return 1.0;

        double levelReference = DalmeDexConfig.impactLevelReference();
        double statReference  = DalmeDexConfig.impactSpecialAttackReference();
        double levelFactor = levelReference > 0.0 ? level / levelReference : 1.0;
        double statFactor  = statReference  > 0.0 ? specialAttack / statReference  : 1.0;
        // Example: level 50 against reference 50, Special Attack 150 against reference 100,
        // influence 0.5 gives 1 + (1.5 - 1) * 0.5 = 1.25 before clamping.
        double raw = 1.0 + ((levelFactor * statFactor) - 1.0) * influence;
        return Mth.m_14008_(raw,
                DalmeDexConfig.impactStatMinMultiplier(),
                DalmeDexConfig.impactStatMaxMultiplier());
    }

    /**
     * Damage multiplier from speed: neutral (1.0) at the configured reference
     * speed, scaled linearly by the configured influence and clamped to the
     * configured range. Returns 1.0 when the influence or reference is off.
     */
    public static double speedDamageMultiplier(double speed) {
        double influence = DalmeDexConfig.impactSpeedInfluence();
        if (influence <= 0.0) return 1.0;

        double reference = DalmeDexConfig.impactSpeedReference();
        if (reference <= 0.0) return 1.0;

        // Example: twice the reference speed at influence 0.5 gives 1.5. Speeds below the
        // reference lower the multiplier.
        double raw = 1.0 + (speed / reference - 1.0) * influence;
        return Mth.m_14008_(raw, DalmeDexConfig.impactSpeedMinMultiplier(), DalmeDexConfig.impactSpeedMaxMultiplier());
    }

    /**
     * True if {@code candidate} is a legitimate target for {@code pokemon}:
     * alive, not a spectator, not the Pokémon itself or one of its
     * passengers, and not a Pokémon with the same owner.
     */
    public static boolean isValidTarget(PokemonEntity pokemon, LivingEntity candidate) {
        if (!candidate.m_6084_() || candidate.m_5833_() || candidate == pokemon) return false;
        // This excludes the Pokémon's own passengers, its rider included.
        if (pokemon.m_20197_().contains(candidate)) return false;
        if (candidate instanceof PokemonEntity otherPokemon) {
            try {
                UUID ownerA = pokemon.getPokemon().getOwnerUUID();
                UUID ownerB = otherPokemon.getPokemon().getOwnerUUID();
                // A null first owner never matches, so the Pokémon isn't excluded by ownership.
                if (ownerA != null && ownerA.equals(ownerB)) return false;
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

}
