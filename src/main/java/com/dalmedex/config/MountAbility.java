package com.dalmedex.config;

import java.util.Locale;

/**
 * Capacidad de una montura (lista {@code abilities} del config). {@link MountProfile} deriva de
 * ellas y de {@link MountEnvironment} lo que la montura puede hacer.
 */
public enum MountAbility {
    FLY, SWIM, DIVE, JUMP, HIGH_JUMP, CLIMB, GLIDE, LAVA_WALK, LAVA_SWIM, SPRINT;

    /**
     * Nombre del config → capacidad; null si está vacío o no se conoce. Acepta el alias
     * WALL_CLIMB para CLIMB. SPEED/FAST dan null: ya no son capacidades, MountProfile los
     * convierte en el trait FAST.
     */
    public static MountAbility parse(String s) {
        if (s == null || s.isBlank()) return null;
        // Trimmed and upper-cased with Locale.ROOT, so " fly" and "FLY" match whatever the locale.
        String name = s.trim().toUpperCase(Locale.ROOT);
        if (name.equals("WALL_CLIMB")) return CLIMB;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
