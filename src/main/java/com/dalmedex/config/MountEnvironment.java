package com.dalmedex.config;

import java.util.Locale;

/**
 * Entorno en que una montura puede moverse (lista {@code environments} del config).
 */
public enum MountEnvironment {
    LAND, WATER, AIR, LAVA;

    /** Nombre del config → entorno; null si está vacío o no se conoce. Sin alias. */
    public static MountEnvironment parse(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            // Matching ignores case and surrounding spaces, as MountAbility.parse does.
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
