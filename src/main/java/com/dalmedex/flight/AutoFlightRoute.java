/*
 * Plans heights and landing spots for automatic flight using static helpers that read the level
 * and config and keep no state. cruiseAltitude samples terrain along the straight line between two
 * points through highestTerrain, which reads heights only from chunks already loaded. It then
 * raises the configured altitude above that terrain and caps it below the build limit. groundAt
 * and findSafeLanding fetch a single column's chunk and read its surface, and hasCeiling scans the
 * space above a mount for solid blocks.
 */
package com.dalmedex.flight;

import com.dalmedex.config.DalmeDexConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class AutoFlightRoute {
    private AutoFlightRoute() {
    }

    /**
     * Takes the larger of the configured altitude and the terrain height plus clearance, then caps
     * it eight blocks under the top. For example, configured 120, terrain 100 and clearance 32
     * give 132. A lower cap still wins even when it leaves less than the clearance.
     */
    public static double cruiseAltitude(Level level, Vec3 from, Vec3 to) {
        double configured = DalmeDexConfig.cruiseAltitude();
        double clearance = DalmeDexConfig.altitudeClearance();
        double ceiling = level.m_151558_() - 8.0D;
        double highest = highestTerrain(level, from, to);
        double needed = highest + clearance;
        return Math.min(Math.max(configured, needed), ceiling);
    }

    /**
     * Points are spaced at least 4 blocks apart by straight-line distance, and there are at most
     * 512 intervals. For example, 100 blocks at step 16 gives 7 intervals and 8 points. The start
     * value is the higher endpoint Y, so the result is never below either end. Unloaded columns
     * are skipped rather than treated as low ground.
     */
    private static double highestTerrain(Level level, Vec3 from, Vec3 to) {
        int step = Math.max(4, DalmeDexConfig.terrainSampleStep());
        double distance = from.m_82554_(to);
        int samples = (int) Math.ceil(distance / step);
        samples = Math.min(samples, 512);
        // Zero distance gives no intervals, and returning here keeps t from dividing by zero.
        if (samples <= 0) {
            return Math.max(from.f_82480_, to.f_82480_);
        }
        double highest = Math.max(from.f_82480_, to.f_82480_);
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            double x = from.f_82479_ + (to.f_82479_ - from.f_82479_) * t;
            double z = from.f_82481_ + (to.f_82481_ - from.f_82481_) * t;
            Integer height = loadedSurfaceHeight(level, (int) Math.floor(x), (int) Math.floor(z));
            if (height != null && height > highest) {
                highest = height;
            }
        }
        return highest;
    }

    /**
     * Null means the chunk is not already loaded to full status or the lookup threw, so sampling
     * never loads chunks.
     */
    private static Integer loadedSurfaceHeight(Level level, int x, int z) {
        try {
            if (level.m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, false) == null) {
                return null;
            }
            return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The result is never below one block above the level's minimum build height.
     */
    public static double groundAt(Level level, double x, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        level.m_6325_(bx >> 4, bz >> 4);
        int height = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        return Math.max(level.m_141937_() + 1, height);
    }

    /**
     * The heightmap gives the first free Y above the surface, so the landing block is one below
     * it. Null means the column is empty to the bottom or the space above cannot see the sky.
     */
    public static BlockPos findSafeLanding(Level level, double x, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        level.m_6325_(bx >> 4, bz >> 4);
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        if (top <= level.m_141937_() + 1) {
            return null;
        }
        BlockPos ground = new BlockPos(bx, top - 1, bz);
        if (!level.m_45527_(ground.m_7494_())) {
            return null;
        }
        return ground;
    }

    /**
     * Scans a 3 by 3 grid of columns at minus half, zero and plus half the mount's width (half at
     * least 0.3). It steps up one block at a time from the top of the mount, at most 24 blocks and
     * no higher than the cruise height or one below the build limit. The first block with a
     * non-empty collision shape returns true.
     */
    public static boolean hasCeiling(Level level, Entity mount, double cruiseY) {
        double half = Math.max(0.3D, mount.m_20205_() * 0.5D);
        double top = Math.min(cruiseY, level.m_151558_() - 1);
        double from = mount.m_20186_() + mount.m_20206_();
        if (top <= from) {
            return false;
        }
        double limit = Math.min(top, from + 24.0D);
        for (double y = from; y <= limit; y += 1.0D) {
            for (double ox = -half; ox <= half; ox += half) {
                for (double oz = -half; oz <= half; oz += half) {
                    BlockPos pos = BlockPos.m_274561_(mount.m_20185_() + ox, y, mount.m_20189_() + oz);
                    if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static BlockPos asPos(Vec3 v) {
        return BlockPos.m_274446_(v);
    }
}
