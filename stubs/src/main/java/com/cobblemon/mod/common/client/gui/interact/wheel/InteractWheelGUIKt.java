// Stand-in for Cobblemon: InteractWheelGUIKt (builds the interact wheel of a Pokémon, letting listeners add options).
package com.cobblemon.mod.common.client.gui.interact.wheel;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public final class InteractWheelGUIKt {
    private InteractWheelGUIKt() {
    }

    public static InteractWheelGUI createPokemonInteractGui(UUID pokemonID, boolean canMountShoulder) {
        // The wheel starts empty here and only listeners fill it, whereas Cobblemon first adds its
        // own options, such as shoulder mounting.
        Multimap<Orientation, InteractWheelOption> options = ArrayListMultimap.create();
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(new PokemonInteractionGUICreationEvent(pokemonID, canMountShoulder, options));
        return new InteractWheelGUI(options, Component.m_237115_("cobblemon.ui.interact.pokemon"));
    }
}
