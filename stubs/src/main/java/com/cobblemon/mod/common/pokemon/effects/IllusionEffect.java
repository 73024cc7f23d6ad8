// Stand-in for Cobblemon: IllusionEffect (a disguise a sent-out Pokémon can wear; the stand-in carries none).
package com.cobblemon.mod.common.pokemon.effects;

public class IllusionEffect {
}
