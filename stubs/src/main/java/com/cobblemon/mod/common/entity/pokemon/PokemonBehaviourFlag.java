// Stand-in for Cobblemon: PokemonBehaviourFlag.
package com.cobblemon.mod.common.entity.pokemon;

public enum PokemonBehaviourFlag {
    ;
}
