package com.dalmedex.flight;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Per-Pokémon saddle flag, stored in the {@code Pokemon}'s persistent data
 * ({@link Pokemon#getPersistentData()}) so it belongs to the Pokémon
 * instance rather than its live entity.
 */
public final class Saddle {

    private static final String KEY = "dalmedex_saddled";

    private Saddle() {
    }

    /** True if this specific Pokémon instance has been saddled. */
    public static boolean isSaddled(Pokemon pokemon) {
        // A null Pokémon reads as not saddled, and so does one with no stored key.
        return pokemon != null && pokemon.getPersistentData().m_128471_(KEY);
    }

    /** Marks this Pokémon as saddled and refreshes its aspects. */
    public static void setSaddled(Pokemon pokemon) {
        pokemon.getPersistentData().m_128379_(KEY, true);
        // Aspects are refreshed after the write, so they see the new flag.
        pokemon.updateAspects();
    }
}
