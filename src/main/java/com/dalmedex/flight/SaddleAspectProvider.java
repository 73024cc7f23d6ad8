package com.dalmedex.flight;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.aspect.AspectProvider;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds the {@code dalmedex-saddled} Cobblemon aspect to a Pokémon that currently carries
 * a saddle, so aspect-driven models and textures can react to it.
 */
public final class SaddleAspectProvider implements AspectProvider {

    public static final String ASPECT = "dalmedex-saddled";

    @Override
    public Set<String> provide(Pokemon pokemon) {
        // A new set on every call; it stays empty for an unsaddled Pokémon, so no aspect is
        // reported.
        Set<String> out = new HashSet<>();
        if (Saddle.isSaddled(pokemon)) {
            out.add(ASPECT);
        }
        return out;
    }

    @Override
    public Set<String> provide(PokemonProperties properties) {
        // The aspect comes from the live Pokémon's saddle state, never from a properties string.
        return new HashSet<>();
    }

    /**
     * Hands back the result of the companion registration.
     */
    public AspectProvider register() {
        return AspectProvider.Companion.register(this);
    }
}
