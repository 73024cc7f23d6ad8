// Stand-in for Cobblemon: PokemonSpecies.
package com.cobblemon.mod.common.api.pokemon;

public class PokemonSpecies {
}
