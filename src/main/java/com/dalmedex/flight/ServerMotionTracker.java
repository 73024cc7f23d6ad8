/*
 * Records each online player's server-side position once per tick in LAST and turns the change
 * since the previous sample into a per-tick velocity in VELOCITY, which velocity and isFalling
 * read back; tick must run every server tick for those values to stay current, and forget clears a
 * player's entries.
 */
package com.dalmedex.flight;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player velocity tracker. Samples each online player's server-side position once per
 * tick and derives the per-tick delta.
 */
public final class ServerMotionTracker {

    // Squared per-tick movement above which the jump is treated as a teleport, not motion.
    private static final double TELEPORT_SQR = 100.0;

    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    private static final Map<UUID, Vec3> VELOCITY = new HashMap<>();

    private ServerMotionTracker() {}

    public static void tick(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            UUID id = p.m_20148_();
            Vec3 now = p.m_20182_();
            // Map.put returns the previous sample, so one call both stores the new position and
            // fetches the old one.
            Vec3 last = LAST.put(id, now);
            // With no earlier sample there is no delta, so velocity starts at zero.
            if (last == null) {
                VELOCITY.put(id, Vec3.f_82478_);
                continue;
            }
            Vec3 v = now.m_82546_(last);
            // The squared length is compared, so a single-tick move of 12 blocks (144 > 100) is
            // stored as zero velocity instead of as motion.
            VELOCITY.put(id, v.m_82556_() > TELEPORT_SQR ? Vec3.f_82478_ : v);
        }
    }

    public static Vec3 velocity(ServerPlayer p) {
        Vec3 v = VELOCITY.get(p.m_20148_());
        // A player that has never been sampled reads as zero velocity.
        return v != null ? v : Vec3.f_82478_;
    }

    public static boolean isFalling(ServerPlayer p) {
        if (p.m_20096_() || p.m_20159_() || p.m_150110_().f_35935_) return false;
        if (p.m_20069_() || p.m_20077_()) return false;
        // Past the early returns, a downward speed faster than 0.12 blocks per tick, or f_19789_
        // above 1.0, counts as falling.
        return velocity(p).f_82480_ < -0.12 || p.f_19789_ > 1.0f;
    }

    /**
     * Dropping both maps means a later sample for this UUID starts again at zero velocity.
     */
    public static void forget(UUID player) {
        LAST.remove(player);
        VELOCITY.remove(player);
    }
}
