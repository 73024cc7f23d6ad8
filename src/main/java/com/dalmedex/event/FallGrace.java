package com.dalmedex.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short, single-use fall-damage grace for a player. A grant cancels the next
 * fall that happens within the grace window; an expired grant is discarded.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FallGrace {

    /**
     * A grant made at t = 10000 ms excuses a fall up to 11500 ms.
     */
    private static final long GRACE_MILLIS = 1500L;

    /**
     * Keyed by player UUID. A new grant overwrites the old one, which extends the window. An entry
     * is removed only by the player's next fall.
     */
    private static final Map<UUID, Long> GRANTED = new ConcurrentHashMap<>();

    private FallGrace() {}

    /** Open the grace window and reset the current fall distance. */
    public static void grant(Player player) {
        GRANTED.put(player.m_20148_(), System.currentTimeMillis() + GRACE_MILLIS);
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Long until = GRANTED.get(player.m_20148_());
        if (until == null) return;
        // The comparison is strictly greater, so a fall at exactly the deadline is still excused.
        if (System.currentTimeMillis() > until) {
            GRANTED.remove(player.m_20148_()); // lapsed: the fall is no longer excused
            return;
        }
        // One hit only: the grant is consumed by the first fall it excuses.
        GRANTED.remove(player.m_20148_());
        event.setDamageMultiplier(0.0F);
        event.setDistance(0.0F);
        event.setCanceled(true);
    }
}
