/*
 * Lets a ridden flying Pokemon break the blocks it is about to fly into, on the server only. Each
 * tick passes a chain of gates: a config switch, a game rule, a player in the first passenger
 * slot, cooldown, not taking off or grounded, speed, optional sprint and pitch. It then probes a
 * box ahead along the heading. Wide mounts break a sphere around the nearest hit, while narrow
 * ones break only tagged blocks in the box. A smash writes a cooldown and a slowdown into the
 * shared FlightData, which tickCooldown and tickSlowdown count down and speedMultiplier turns into
 * a speed factor.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.network.PRNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class BlockSmash {
    /**
     * Reach ahead of the front edge at zero speed, in blocks.
     */
    private static final double PROBE_REACH = 1.0D;

    /**
     * Ticks of travel at the measured speed that are added to the reach.
     */
    private static final double LOOKAHEAD_TICKS = 5.0D;

    private static final double MAX_REACH = 6.0D;

    /**
     * Height above the mount's feet below which nothing is probed, so the ground beneath it is
     * left intact.
     */
    private static final double FLOOR_CLEARANCE = 0.6D;

    private BlockSmash() {
    }

    public static void tick(PokemonEntity pokemon, FlightData data) {
        if (!DalmeDexConfig.blockSmashEnabled()) {
            return;
        }
        if (pokemon.m_9236_() instanceof ServerLevel level) {
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
                return;
            }
            // Only a player in the first passenger slot counts as the pilot; with no rider or
            // another entity there the tick ends.
            if (!pokemon.m_20197_().isEmpty() && pokemon.m_20197_().get(0) instanceof Player pilot) {
                if (data.smashCooldownTicks > 0) {
                    return;
                }
                if (data.takeoff || data.riderTakeoffTicks > 0 || pokemon.m_20096_()) {
                    return;
                }
                double speed = data.measuredSpeed;
                if (speed < DalmeDexConfig.blockSmashMinSpeed()) {
                    return;
                }
                if (DalmeDexConfig.blockSmashRequireSprint() && !data.accelerating) {
                    return;
                }
                double pitch = RideCombat.pitchDegrees(pilot);
                // Higher pitch means looking further down, so dives steeper than the configured
                // angle never smash.
                if (pitch > DalmeDexConfig.blockSmashMaxDownAngleDegrees()) {
                    return;
                }
                // Width picks the mode. At or above the configured width the mount breaks a sphere
                // of blocks up to the hardness limit; below it, only tagged blocks inside the
                // probe box break.
                boolean heavy = pokemon.m_20205_() >= DalmeDexConfig.blockSmashMinWidth();
                Vec3 heading = headingOf(pokemon, pilot);
                List<BlockPos> hits = probe(level, pokemon, heading, heavy, speed);
                if (hits.isEmpty()) {
                    return;
                }
                // This point sits at the front of the body at mid-height, and the hit closest to
                // it becomes the impact centre.
                Vec3 leadEdge = pokemon.m_20182_().m_82520_(0.0D, pokemon.m_20206_() * 0.5D, 0.0D).m_82549_(heading.m_82490_(pokemon.m_20205_() * 0.5D));
                BlockPos impact = nearestHit(hits, leadEdge);
                // Radius grows with width beyond 1.2 blocks: configured 2 with width 2.4 gives 4,
                // while any width up to 1.2 keeps 2. Light mode uses 0, which only affects the
                // particles.
                double radius = heavy ? DalmeDexConfig.blockSmashRadius() * Math.max(1.0D, pokemon.m_20205_() / 1.2D) : 0.0D;
                int broken = heavy ? destroySphere(level, pokemon, impact, radius) : destroyList(level, pokemon, hits);
                // When nothing breaks, no cooldown or slowdown is set, so the next tick may try
                // again.
                if (broken <= 0) {
                    return;
                }
                applySlowdown(pokemon, data, broken);
                data.smashCooldownTicks = DalmeDexConfig.blockSmashCooldownTicks();
                playEffects(level, impact, radius, broken);
            }
        }
    }

    /**
     * Counts down by one per call and stops at zero; tick only smashes again once it reaches zero.
     */
    public static void tickCooldown(FlightData data) {
        if (data.smashCooldownTicks > 0) {
            data.smashCooldownTicks--;
        }
    }

    /**
     * Builds a unit vector from the Pokemon's yaw and the pilot's pitch. Positive pitch points
     * down, hence the negated sine for Y.
     */
    private static Vec3 headingOf(PokemonEntity pokemon, Player pilot) {
        double yawRad = Math.toRadians(pokemon.m_146908_());
        double pitchRad = Math.toRadians(RideCombat.pitchDegrees(pilot));
        double horizontal = Math.cos(pitchRad);
        return new Vec3(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    private static List<BlockPos> probe(ServerLevel level, PokemonEntity pokemon, Vec3 heading, boolean heavy, double measuredSpeed) {
        // Reach grows with speed and is capped. Speed 0.6 gives 1 + 3 = 4 blocks, while speed 1.2
        // would give 7 but is cut to 6.
        double reach = Math.min(MAX_REACH, PROBE_REACH + measuredSpeed * LOOKAHEAD_TICKS);
        Vec3 center = pokemon.m_20182_().m_82520_(0.0D, pokemon.m_20206_() * 0.5D, 0.0D);
        Vec3 near = center.m_82549_(heading.m_82490_(pokemon.m_20205_() * 0.5D));
        Vec3 far = center.m_82549_(heading.m_82490_(pokemon.m_20205_() * 0.5D + reach));
        // The box runs from the front edge to the reach point, padded on every side by half the
        // width (at least 0.5). Its bottom is raised to the floor cut, and if that lifts it above
        // the top no blocks are probed.
        double half = Math.max(0.5D, pokemon.m_20205_() * 0.5D);
        double floorCut = pokemon.m_20186_() + FLOOR_CLEARANCE;
        double minX = Math.min(near.f_82479_, far.f_82479_) - half;
        double maxX = Math.max(near.f_82479_, far.f_82479_) + half;
        double minZ = Math.min(near.f_82481_, far.f_82481_) - half;
        double maxZ = Math.max(near.f_82481_, far.f_82481_) + half;
        double minY = Math.max(Math.min(near.f_82480_, far.f_82480_) - half, floorCut);
        double maxY = Math.max(near.f_82480_, far.f_82480_) + half;
        if (minY > maxY) {
            return List.of();
        }
        List<BlockPos> found = new ArrayList<>();
        BlockPos.m_121990_(BlockPos.m_274561_(minX, minY, minZ), BlockPos.m_274561_(maxX, maxY, maxZ)).forEach(pos -> {
            if (isBreakable(level, pos, heavy)) {
                // The iterator reuses one mutable position, so each hit is stored as an immutable
                // copy.
                found.add(pos.m_7949_());
            }
        });
        return found;
    }

    /**
     * Expects a non-empty list; on a tie the earlier entry is kept.
     */
    private static BlockPos nearestHit(List<BlockPos> hits, Vec3 leadEdge) {
        BlockPos best = hits.get(0);
        double bestDistSqr = Vec3.m_82512_(best).m_82557_(leadEdge);
        for (int i = 1; i < hits.size(); i++) {
            BlockPos candidate = hits.get(i);
            double distSqr = Vec3.m_82512_(candidate).m_82557_(leadEdge);
            if (distSqr < bestDistSqr) {
                best = candidate;
                bestDistSqr = distSqr;
            }
        }
        return best;
    }

    private static boolean isBreakable(ServerLevel level, BlockPos pos, boolean heavy) {
        BlockState state = level.m_8055_(pos);
        // Air and any block that holds a fluid are never broken.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        if (!heavy) {
            return state.m_204336_(BlockTags.f_13035_);
        }
        float hardness = state.m_60800_(level, pos);
        // Negative hardness marks unbreakable blocks, so those are skipped along with anything
        // harder than the configured limit.
        if (hardness < 0.0F || hardness > DalmeDexConfig.blockSmashMaxHardness()) {
            return false;
        }
        return !DalmeDexConfig.blockSmashProtectBlockEntities() || !state.m_155947_();
    }

    /**
     * Visits a cube of side 2 * ceil(radius) + 1 and keeps only offsets within the radius,
     * rechecking each block in heavy mode. The sphere can therefore reach beyond the probe box.
     * For example, radius 1.5 gives r = 2 and skips the corner (2, 2, 0) because 8 > 2.25.
     */
    private static int destroySphere(ServerLevel level, PokemonEntity pokemon, BlockPos center, double radius) {
        int broken = 0;
        int r = (int) Math.ceil(radius);
        boolean drops = DalmeDexConfig.blockSmashDropItems();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (isBreakable(level, pos, true)) {
                        level.m_46953_(pos, drops, pokemon);
                        broken++;
                    }
                }
            }
        }
        return broken;
    }

    private static int destroyList(ServerLevel level, PokemonEntity pokemon, List<BlockPos> positions) {
        int broken = 0;
        boolean drops = DalmeDexConfig.blockSmashDropItems();
        // The probe already filtered these positions, so each is broken and counted with no
        // further check.
        for (BlockPos pos : positions) {
            level.m_46953_(pos, drops, pokemon);
            broken++;
        }
        return broken;
    }

    private static void applySlowdown(PokemonEntity pokemon, FlightData data, int broken) {
        int ticks = DalmeDexConfig.blockSmashSlowdownTicks();
        // The slowdown lasts from half to all of the configured ticks and reaches full length at
        // 12 or more blocks. For example, 40 ticks and 6 blocks give scale 0.5 and round(40 *
        // 0.75) = 30.
        double scale = Math.min(1.0D, (broken / 12.0D));
        data.smashSlowdownTicks = (int) Math.round(ticks * (0.5D + 0.5D * scale));
        // The recorded total is the denominator in speedMultiplier, kept at least 1.
        data.smashSlowdownTotalTicks = Math.max(1, data.smashSlowdownTicks);
        PRNetwork.syncBlockSmash(pokemon, data);
    }

    private static void playEffects(ServerLevel level, BlockPos impact, double radius, int broken) {
        double x = impact.m_123341_() + 0.5D;
        double y = impact.m_123342_() + 0.5D;
        double z = impact.m_123343_() + 0.5D;
        // Particle count starts at 10, adds two per broken block and caps at 60, which is reached
        // at 25 blocks.
        int count = Math.min(60, 10 + broken * 2);
        level.m_8767_(ParticleTypes.f_123813_, x, y, z, Math.max(1, (int) radius), 0.4D, 0.4D, 0.4D, 0.0D);
        level.m_8767_(ParticleTypes.f_123755_, x, y, z, count, 0.6D, 0.6D, 0.6D, 0.04D);
        level.m_6263_(null, x, y, z, PRSounds.BLOCK_SMASH.get(), SoundSource.NEUTRAL, 0.9F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
    }

    public static void tickSlowdown(FlightData data) {
        if (data.smashSlowdownTicks > 0) {
            data.smashSlowdownTicks--;
        }
    }

    public static double speedMultiplier(FlightData data) {
        // Full speed when there is no data or no slowdown is active.
        if (data == null || data.smashSlowdownTicks <= 0 || data.smashSlowdownTotalTicks <= 0) {
            return 1.0D;
        }
        // Speed starts at the clamped factor and rises linearly to 1 as the ticks run out. For
        // example, factor 0.4 with 15 of 30 ticks left gives 0.4 + 0.6 * 0.5 = 0.7.
        double fraction = (double) data.smashSlowdownTicks / data.smashSlowdownTotalTicks;
        double floor = Mth.m_14008_(DalmeDexConfig.blockSmashSlowdownFactor(), 0.05D, 1.0D);
        return floor + (1.0D - floor) * (1.0D - fraction);
    }
}
