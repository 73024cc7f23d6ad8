// Stand-in for Cobblemon: StoreCoordinates (the store and slot a Pokémon sits in).
package com.cobblemon.mod.common.api.storage;

public record StoreCoordinates(PokemonStore store, int position) {
}
