package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import java.util.Collections;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Integración cliente con las animaciones de montura del backport de modelos
 * ({@code RideOverlayApi}), accedido por reflexión.
 * <p>
 * Cuando el backport aplica una animación que inclina el cuerpo
 * ({@code ride_air}, {@code ride_dive}, {@code ride_water}, {@code ride_surface},
 * {@code ride_sand}), la escala de los efectos visuales propios de DalmeDex
 * ({@code packOverlayScale}) se lleva suavemente a 0 en modo PACK_ONLY o a la
 * escala configurada por perfil; en otro caso, a 1.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PackRideAnimations {

    private static final String API_CLASS = "com.dalmedex.cobblemonmodelsbackport.api.RideOverlayApi";

    /** Prefijos de las animaciones que inclinan el cuerpo. */
    private static final String[] BODY_TILT_PREFIXES = {"ride_air", "ride_dive",
            "ride_water", "ride_surface", "ride_sand"};

    /** Constante de tiempo del suavizado de la escala, en segundos. */
    private static final double SMOOTHING_SECONDS = 0.25;

    /** La reflexión se resuelve una sola vez; {@code applied} queda null si la API no está. */
    private static boolean resolved;
    private static java.lang.invoke.MethodHandle applied;

    private PackRideAnimations() {
    }

    /** Labels aplicadas en el último frame sobre {@code entity} (vacío si el backport no está). */
    public static Set<String> appliedLabels(Entity entity) {
        var h = handle();
        if (h == null) return Collections.emptySet();
        try {
            Object result = h.invoke(entity);
            // Unchecked cast: the elements are assumed to be strings. Any non-Set result reads as
            // empty.
            return result instanceof Set<?> set ? (Set<String>) set : Collections.emptySet();
        } catch (Throwable t) {
            // One failed call disables the API from then on. resolved stays true, so the lookup is
            // not retried.
            applied = null; // la API falló: se deja de usar
            resolved = true;
            return Collections.emptySet();
        }
    }

    /** ¿Hay aplicada alguna animación del backport que inclina el cuerpo? */
    public static boolean bodyTiltOverlayActive(Entity entity) {
        for (String label : appliedLabels(entity)) {
            // Only the part after the last '/' is matched, so "pack/ride_air_fast" matches
            // ride_air. A label without '/' is matched whole.
            String name = label.substring(label.lastIndexOf('/') + 1);
            for (String prefix : BODY_TILT_PREFIXES) {
                if (name.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    /** Escala objetivo [0,1] de los efectos visuales propios de DalmeDex. */
    static float targetScale(PokemonEntity pokemon, FlightData data) {
        var mode = com.dalmedex.config.DalmeDexConfig.packRideAnimationsMode();
        // Any of these conditions leaves DalmeDex's own visuals at full scale.
        if (mode == com.dalmedex.config.DalmeDexConfig.PackRideMode.OFF
                || data == null || !data.mounted || !data.flightVisualsActive()
                || !bodyTiltOverlayActive(pokemon)) return 1f;
        if (mode == com.dalmedex.config.DalmeDexConfig.PackRideMode.PACK_ONLY) return 0f;
        // Escala del perfil; 0.4 si no hay perfil o no es finita.
        var cfg = com.dalmedex.profile.ProfileResolver.effective(pokemon);
        // The profile value is clamped to [0,1]. NaN or infinity falls back to 0.4.
        double own = cfg == null ? 0.4 : cfg.packRideOwnVisualScale;
        if (!Double.isFinite(own)) own = 0.4;
        return (float) net.minecraft.util.Mth.m_14008_(own, 0.0, 1.0);
    }

    /** Acerca la escala a su objetivo con un suavizado exponencial según el tiempo real entre frames. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof PokemonEntity pokemon)) return;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return;
        long now = System.nanoTime();
        // The first frame has dt 0, which snaps to the target (k = 1). Gaps are capped at 0.1 s,
        // where k = 1 - e^-0.4 ≈ 0.33; at 0.05 s k ≈ 0.18.
        double dt = data.packOverlayNanos == 0L ? 0.0 : Math.min(0.1, (now - data.packOverlayNanos) / 1e9);
        // Stamped every frame, even when already at target, so the next dt spans only one frame.
        data.packOverlayNanos = now;
        float target = targetScale(pokemon, data);
        if (data.packOverlayScale == target) return;
        double k = dt <= 0.0 ? 1.0 : 1.0 - Math.exp(-dt / SMOOTHING_SECONDS);
        float next = data.packOverlayScale + (float) ((target - data.packOverlayScale) * k);
        // Snaps within 0.005 so the approach lands exactly on target and the early return above
        // takes over.
        data.packOverlayScale = Math.abs(next - target) < 0.005f ? target : next;
    }

    private static java.lang.invoke.MethodHandle handle() {
        if (!resolved) {
            // Set before the lookup so a failing lookup is attempted only once.
            resolved = true;
            try {
                var api = Class.forName(API_CLASS);
                // publicLookup finds only public members; a missing or non-public method leaves
                // applied null.
                applied = java.lang.invoke.MethodHandles.publicLookup().findStatic(
                        api, "appliedLastFrame",
                        java.lang.invoke.MethodType.methodType(Set.class, Entity.class));
            } catch (Throwable absentOrChanged) {
                // Backport no instalado o API distinta: se sigue sin él.
                applied = null;
            }
        }
        return applied;
    }
}
