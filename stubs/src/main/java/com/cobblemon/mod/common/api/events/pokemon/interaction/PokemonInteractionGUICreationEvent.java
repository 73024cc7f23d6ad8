// Stand-in for Cobblemon: PokemonInteractionGUICreationEvent.
package com.cobblemon.mod.common.api.events.pokemon.interaction;

public class PokemonInteractionGUICreationEvent {
}
