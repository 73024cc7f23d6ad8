// Stand-in for Cobblemon: RenderablePokemon (what a GUI needs to draw a Pokémon: species and aspects).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;

    public RenderablePokemon(Species species, Set<String> aspects) {
        this.species = species;
        this.aspects = aspects;
    }

    public Species getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
