// Stand-in for Cobblemon: PokemonProperties.
package com.cobblemon.mod.common.api.pokemon;

public class PokemonProperties {
}
