// Stand-in for Cobblemon: AspectProvider (sources of a Pokémon's aspects, registered on the companion).
package com.cobblemon.mod.common.api.pokemon.aspect;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface AspectProvider {
    Companion Companion = new Companion();

    Set<String> provide(Pokemon pokemon);

    Set<String> provide(PokemonProperties properties);

    final class Companion {
        private final List<AspectProvider> providers = new ArrayList<>();

        private Companion() {
        }

        public List<AspectProvider> getProviders() {
            return providers;
        }

        public AspectProvider register(AspectProvider provider) {
            providers.add(provider);
            return provider;
        }
    }
}
