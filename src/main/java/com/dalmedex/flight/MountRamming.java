package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Rider-initiated ramming: while the mount dives or is actively fueled by a firework, entities it
 * touches take damage and knockback, with a per-target hit cooldown.
 */
public final class MountRamming {

    private MountRamming() {}

    /**
     * Shared by all mounts. Each key is a mount-target pair, so one target's cooldown against one
     * mount does not block other mounts.
     */
    private static final Map<Long, Long> LAST_HIT = new ConcurrentHashMap<>();
    private static final double HITBOX_MARGIN = 0.15;

    public static void tick(PokemonEntity pokemon, FlightData data) {
        if (!DalmeDexConfig.ramAttackEnabled()) {
            return;
        }
        if (!(pokemon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (pokemon.m_20197_().isEmpty() || !(pokemon.m_20197_().get(0) instanceof Player pilot)) {
            return;
        }
        // Zero or less means neither a qualifying dive nor a firework boost, so no hits happen.
        double intensity = ramIntensity(data, pilot);
        if (intensity <= 0.0) {
            return;
        }
        long now = level.m_46467_();
        AABB searchBox = pokemon.m_20191_().m_82400_(HITBOX_MARGIN);
        double damage = Mth.m_14139_(
            intensity,
            DalmeDexConfig.ramDamageMin(),
            DalmeDexConfig.ramDamageMax()
        ) * RideCombat.speedDamageMultiplier(data.measuredSpeed);
        double knockback = DalmeDexConfig.ramKnockback() * (0.6 + 0.4 * intensity);
        int cooldown = DalmeDexConfig.ramHitCooldownTicks();
        for (LivingEntity target : level.m_6443_(
            LivingEntity.class,
            searchBox,
            candidate -> RideCombat.isValidTarget(pokemon, candidate)
        )) {
            long key = hitKey(pokemon.m_19879_(), target.m_19879_());
            Long last = LAST_HIT.get(key);
            // Compared against game time, so a target is hit at most once per cooldown window.
            if (last != null && (now - last) < cooldown) {
                continue;
            }
            // Recorded before damage is applied, so the cooldown holds even if applying damage
            // throws.
            LAST_HIT.put(key, now);
            target.m_6469_(
                pokemon.m_269291_().m_269333_(pokemon),
                (float) damage
            );
            target.m_147240_(
                knockback,
                pokemon.m_20185_() - target.m_20185_(),
                pokemon.m_20189_() - target.m_20189_()
            );
            level.m_6263_(
                null,
                pokemon.m_20185_(),
                pokemon.m_20186_(),
                pokemon.m_20189_(),
                PRSounds.RAM_IMPACT.get(),
                SoundSource.NEUTRAL,
                1.0f,
                0.9f + level.f_46441_.m_188501_() * 0.2f
            );
            level.m_8767_(
                ParticleTypes.f_123797_,
                target.m_20185_(),
                target.m_20227_(0.5),
                target.m_20189_(),
                10,
                0.3,
                0.3,
                0.3,
                0.05
            );
        }
        // Prune stale cooldown entries once the map grows large.
        if (LAST_HIT.size() > 512) {
            // Entries older than 200 ticks are removed only when the map holds more than 512
            // entries.
            LAST_HIT.entrySet().removeIf(e -> (now - e.getValue()) > 200);
        }
    }

    /**
     * Unified intensity in [0..1] for the ram attack subsystem. Any path that propels the mount
     * counts: a dive past the configured minimum intensity OR an actively-fueled firework boost.
     * Returns 0 while neither flying nor taking off, or when neither source qualifies.
     */
    private static double ramIntensity(FlightData data, Player pilot) {
        if (!data.flying && !data.takeoff) {
            return 0.0;
        }
        double raw = rawDiveIntensity(data, pilot);
        // Dive intensity below the configured minimum counts as 0, so shallow dives only ram while
        // boosted.
        double diveIntensity = rescale(raw, DalmeDexConfig.ramMinDiveIntensity());
        double boostIntensity = FireworkBoost.intensity(data);
        return Math.max(diveIntensity, boostIntensity);
    }

    /**
     * Measures dive intensity from the rider's current camera pitch; 0 without forward input.
     */
    private static double rawDiveIntensity(FlightData data, Player pilot) {
        if (data.riderForward <= 0.01f) {
            return 0.0;
        }
        float pitchRadians = (float) Math.toRadians(pilot.m_146909_());
        return MountFlightController.diveIntensity(pitchRadians);
    }

    /**
     * Re-maps a raw [0..1] intensity so any value at or above {@code threshold} produces [0..1] and
     * anything below produces 0. A threshold of 1.0 or more yields 1.0 for any qualifying value.
     */
    private static double rescale(double raw, double threshold) {
        if (raw < threshold) {
            return 0.0;
        }
        // Example: threshold 0.25 and raw 0.625 give (0.625 − 0.25) / 0.75 = 0.5. The threshold ≥
        // 1 branch avoids dividing by zero or by a negative number.
        double scaled = (threshold >= 1.0) ? 1.0 : (raw - threshold) / (1.0 - threshold);
        return Mth.m_14008_(scaled, 0.0, 1.0);
    }

    private static long hitKey(int mountId, int targetId) {
        // Mount ID fills the high 32 bits and target ID the low 32. The mask stops a negative
        // target ID from sign-extending into the mount bits; for example, mount 5 and target 7
        // give 0x0000000500000007.
        return ((long) mountId << 32) | (targetId & 0xFFFFFFFFL);
    }
}
