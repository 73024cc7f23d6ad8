package com.dalmedex.client;

import com.bedrockk.molang.runtime.value.MoValue;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.client.Minecraft;

/** Utilidades de estado de movimiento de monturas. */
public final class MountMotionState {

    // Descenso mínimo por tick para considerar que la montura cae planeando.
    private static final double GLIDE_MIN_DROP = 0.005;

    private MountMotionState() {
    }

    /**
     * ¿La montura corre en tierra (montada, sin volar, despegar ni nadar)?
     * Cierto si está en sprint o, cuando el jugador local es el primer pasajero,
     * si acelera con avance hacia delante.
     */
    public static boolean isRunning(PokemonEntity pokemon) {
        var d = com.dalmedex.capability.FlightDataProvider.getOrNull(pokemon);
        if (d == null || !d.mounted || d.flying || d.takeoff || d.swimming) return false;
        if (pokemon.m_20142_()) return true;
        Minecraft mc = Minecraft.m_91087_();
        // The accelerating and forward check only counts when the local player is the first
        // passenger. Otherwise only the sprint check can make this true.
        boolean localPilot = mc.f_91074_ != null
                && !pokemon.m_20197_().isEmpty()
                && pokemon.m_20197_().get(0) == mc.f_91074_;
        return localPilot && d.accelerating && d.riderForward > 0.1f;
    }

    /** ¿La montura está planeando o cayendo en vuelo sin subir? */
    public static boolean isGliding(PokemonEntity pokemon) {
        var d = com.dalmedex.capability.FlightDataProvider.getOrNull(pokemon);
        if (d == null || !d.mounted) return false;
        if (d.gliding) return true;
        if (!d.flying && !d.takeoff) return false;
        if (d.goingUp) return false;
        // Looser than MountAmbientSoundInstance.isGliding: it counts takeoff, needs no wings or
        // horizontal speed, and any drop over 0.005 per tick qualifies.
        return pokemon.m_20186_() - pokemon.f_19791_ < -GLIDE_MIN_DROP;
    }

    // ===== Conversión de valores MoLang =====
    // Convierte a salvo: si el valor no se puede leer, devuelve falso / 0.

    public static boolean truthy(Object value) {
        if (value instanceof MoValue mo) {
            try { return mo.asDouble() != 0.0; } catch (RuntimeException e) { return false; }
        }
        if (value instanceof Number n) return n.doubleValue() != 0.0;
        // Strings, null and other types read as false.
        return value instanceof Boolean b && b;
    }

    public static double number(Object value) {
        if (value instanceof MoValue mo) {
            try { return mo.asDouble(); } catch (RuntimeException e) { return 0.0; }
        }
        if (value instanceof Number n) return n.doubleValue();
        // true reads as 1.0; other types read as 0.0.
        return value instanceof Boolean b && b ? 1.0 : 0.0;
    }
}
