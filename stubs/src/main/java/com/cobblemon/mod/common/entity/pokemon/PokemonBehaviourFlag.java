// Stand-in for Cobblemon: PokemonBehaviourFlag, a bit in the entity's behaviour flags.
package com.cobblemon.mod.common.entity.pokemon;

public enum PokemonBehaviourFlag {
    FLYING(1);

    private final int bit;

    PokemonBehaviourFlag(int bit) { this.bit = bit; }

    public int getBit() { return bit; }
}
