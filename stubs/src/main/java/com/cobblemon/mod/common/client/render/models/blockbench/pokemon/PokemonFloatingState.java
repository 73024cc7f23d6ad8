// Stand-in for Cobblemon: PokemonFloatingState.
package com.cobblemon.mod.common.client.render.models.blockbench.pokemon;

public class PokemonFloatingState {
}
