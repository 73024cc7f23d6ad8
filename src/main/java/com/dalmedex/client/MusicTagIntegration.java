package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.reactivemusiccustomtags.CustomTagRegistry;

import net.minecraft.client.Minecraft;

/**
 * Publica los tags de montura en el opcional {@code reactivemusic-customtags}
 * a través de {@link CustomTagRegistry#ACTIVE_TAGS}. Si el mod no está
 * instalado, el error se captura, se registra una vez y los tags quedan inactivos.
 *
 * <pre>
 *   dalmedex_mounted    → montado en cualquier montura
 *   dalmedex_aerial     → montura volando o despegando
 *   dalmedex_underwater → montura nadando bajo el agua
 * </pre>
 */
public final class MusicTagIntegration {

    public static final String TAG_MOUNTED = "dalmedex_mounted";
    public static final String TAG_AERIAL = "dalmedex_aerial";
    public static final String TAG_UNDERWATER = "dalmedex_underwater";

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    /** Para registrar la ausencia del mod una sola vez. */
    private static boolean loggedMissing = false;

    private static boolean mountedActive = false;
    private static boolean aerialActive = false;
    private static boolean underwaterActive = false;

    private MusicTagIntegration() {
    }

    /** Llamado cada tick de cliente. Solo toca los tags cuando cambia el estado. */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        var local = mc.f_91074_;

        boolean wantMounted = false;
        boolean wantAerial = false;
        boolean wantUnderwater = false;
        if (local != null && local.m_20202_() instanceof PokemonEntity pokemon) {
            var data = FlightDataProvider.getOrNull(pokemon);
            if (data != null && data.mounted) {
                wantMounted = true;
                wantAerial = data.flying || data.takeoff;
                // Swimming alone is not enough; the second check on the mount must also hold.
                wantUnderwater = data.swimming && pokemon.m_5842_();
            }
        }

        // State is kept per tag so the shared set is only touched on transitions.
        mountedActive = apply(TAG_MOUNTED, wantMounted, mountedActive);
        aerialActive = apply(TAG_AERIAL, wantAerial, aerialActive);
        underwaterActive = apply(TAG_UNDERWATER, wantUnderwater, underwaterActive);
    }

    private static boolean apply(String tag, boolean wanted, boolean active) {
        if (wanted == active) return active;
        // Throwable is caught because an absent mod shows up as a linkage error such as
        // NoClassDefFoundError, not as an Exception.
        try {
            if (wanted) {
                com.dalmedex.reactivemusiccustomtags.CustomTagRegistry.ACTIVE_TAGS.add(tag);
            } else {
                com.dalmedex.reactivemusiccustomtags.CustomTagRegistry.ACTIVE_TAGS.remove(tag);
            }
            return wanted;
        } catch (Throwable notInstalled) {
            // reactivemusic-customtags no está en esta instancia: se registra una vez.
            if (!loggedMissing) {
                loggedMissing = true;
                LOGGER.debug("[dalmedex] reactivemusic-customtags no esta instalado en esta instancia — sin tags de musica reactiva de montura.");
            }
            // For a wanted tag, returning false keeps wanted != active, so the add is retried
            // every tick. Only the first failure is logged.
            return false;
        }
    }
}
