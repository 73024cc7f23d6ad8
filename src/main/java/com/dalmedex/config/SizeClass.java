package com.dalmedex.config;

import java.util.Locale;

import net.minecraft.world.entity.Entity;

/**
 * Clase de tamaño de una montura, medida por su hitbox o fijada a mano en el config.
 */
public enum SizeClass {
    TINY, SMALL, MEDIUM, LARGE, HUGE;

    /** Clase natural por dimensiones de la hitbox. */
    public static SizeClass measure(Entity e) {
        // Example: values 1.0 and 2.0 give max(1.0, 1.7) = 1.7, which is MEDIUM. Each bound is
        // exclusive, so exactly 0.95 is SMALL.
        double span = Math.max(e.m_20205_(), e.m_20206_() * 0.85);
        if (span < 0.95) return TINY;
        if (span < 1.45) return SMALL;
        if (span < 2.30) return MEDIUM;
        if (span < 3.60) return LARGE;
        return HUGE;
    }

    /** Override manual desde el config ("" → null = usar la medida). */
    public static SizeClass parse(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            // Matching is case-insensitive. An unknown name returns null just like a blank one, so
            // the measurement is used.
            return SizeClass.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
