// Stand-in for Cobblemon: PokemonSpecies (the species registry, holding a handful of species).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.FlyBehaviour;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;
import com.cobblemon.mod.common.pokemon.ai.MoveBehaviour;
import com.cobblemon.mod.common.pokemon.ai.SwimBehaviour;
import com.cobblemon.mod.common.pokemon.ai.WalkBehaviour;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<ResourceLocation, Species> species = new LinkedHashMap<>();

    /**
     * Registers six fixed species with hard-coded stats and behaviours, whereas Cobblemon loads
     * its species from data files.
     */
    private PokemonSpecies() {
        // A flyer, a swimmer/diver, a land mount, a high jumper, a lava walker and a small one that is no mount.
        register("Charizard", "fire", "flying", new int[]{78, 84, 78, 109, 85, 100}, 1.4f, 1.7f,
                new WalkBehaviour(true, false, 0.35f), swim(false, false, false, false), new FlyBehaviour(true, 0.4f));
        register("Lapras", "water", "ice", new int[]{130, 85, 80, 85, 95, 60}, 1.8f, 1.6f,
                new WalkBehaviour(true, false, 0.15f), swim(true, true, false, false), new FlyBehaviour(false, 0.3f));
        register("Tauros", "normal", null, new int[]{75, 100, 95, 40, 70, 110}, 1.3f, 1.4f,
                new WalkBehaviour(true, false, 0.45f), swim(true, false, false, false), new FlyBehaviour(false, 0.3f));
        register("Luxray", "electric", null, new int[]{80, 120, 79, 95, 79, 70}, 1.1f, 1.4f,
                new WalkBehaviour(true, false, 0.4f), swim(false, false, false, false), new FlyBehaviour(false, 0.3f));
        register("Camerupt", "fire", "ground", new int[]{70, 100, 70, 105, 75, 40}, 1.5f, 1.6f,
                new WalkBehaviour(true, false, 0.2f), swim(false, false, false, true), new FlyBehaviour(false, 0.3f));
        register("Pikachu", "electric", null, new int[]{35, 55, 40, 50, 50, 90}, 0.5f, 0.6f,
                new WalkBehaviour(true, false, 0.3f), swim(true, false, false, false), new FlyBehaviour(false, 0.3f));
    }

    private static SwimBehaviour swim(boolean inWater, boolean breathesUnderwater, boolean onWater, boolean onLava) {
        return new SwimBehaviour(inWater, breathesUnderwater, onWater, false, onLava);
    }

    private void register(String name, String type1, String type2, int[] baseStats, float width, float height,
                          WalkBehaviour walk, SwimBehaviour swim, FlyBehaviour fly) {
        ElementalType secondary = type2 == null ? null : ElementalTypes.INSTANCE.get(type2);
        Species s = new Species(name, ElementalTypes.INSTANCE.get(type1), secondary, baseStats, width, height,
                new FormPokemonBehaviour(new MoveBehaviour(walk, swim, fly)));
        species.put(s.getResourceIdentifier(), s);
    }

    public Species getByIdentifier(ResourceLocation identifier) {
        return species.get(identifier);
    }

    public Species getByName(String name) {
        return getByIdentifier(new ResourceLocation("cobblemon", name.toLowerCase(Locale.ROOT)));
    }
}
