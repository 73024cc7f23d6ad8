package com.dalmedex.flight;

import net.minecraft.world.entity.player.Player;

/**
 * Flag for suppressing rider input; only applies to players in a
 * client-side level.
 */
public final class RiderInputFreeze {

    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    private static volatile boolean active;

    private RiderInputFreeze() {
    }

    public static boolean active() {
        return active;
    }

    /** True if the freeze is active and {@code player} is in a client-side level. */
    public static boolean frozenFor(Player player) {
        // A player in a non-client level is never frozen, even while the flag is set.
        return active && player.m_9236_().m_5776_();
    }

    public static void set(boolean value) {
        active = value;
    }
}
