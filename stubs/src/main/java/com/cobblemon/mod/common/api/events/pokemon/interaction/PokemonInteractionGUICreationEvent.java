// Stand-in for Cobblemon: PokemonInteractionGUICreationEvent (options of the interact wheel being built).
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.google.common.collect.Multimap;

import java.util.UUID;

public class PokemonInteractionGUICreationEvent {
    private final UUID pokemonID;
    private final boolean canMountShoulder;
    private final Multimap<Orientation, InteractWheelOption> options;

    public PokemonInteractionGUICreationEvent(UUID pokemonID, boolean canMountShoulder, Multimap<Orientation, InteractWheelOption> options) {
        this.pokemonID = pokemonID;
        this.canMountShoulder = canMountShoulder;
        this.options = options;
    }

    public UUID getPokemonID() {
        return pokemonID;
    }

    public Multimap<Orientation, InteractWheelOption> getOptions() {
        return options;
    }

    public void addOption(Orientation orientation, InteractWheelOption option) {
        options.put(orientation, option);
    }

    /** Puts the option in the first orientation that holds none; dropped when every slot is taken. */
    public void addFillingOption(InteractWheelOption option) {
        for (Orientation orientation : Orientation.values()) {
            if (!options.containsKey(orientation)) {
                options.put(orientation, option);
                return;
            }
        }
    }
}
