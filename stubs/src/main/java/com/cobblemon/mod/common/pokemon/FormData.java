// Stand-in for Cobblemon: FormData (a form of a species; the standard form reads the species' own data).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;

import java.util.ArrayList;
import java.util.List;

public class FormData {
    private final Species species;
    private final String name;

    public FormData(Species species, String name) {
        this.species = species;
        this.name = name;
    }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>(2);
        types.add(species.getPrimaryType());
        if (species.getSecondaryType() != null) types.add(species.getSecondaryType());
        return types;
    }

    public FormPokemonBehaviour getBehaviour() {
        return species.getBehaviour();
    }
}
