// Stand-in for Cobblemon: PokemonStore (a player's numbered slots of Pokémon; iterates the occupied ones).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

public abstract class PokemonStore implements Iterable<Pokemon> {
    private final UUID uuid;
    private final Pokemon[] slots;

    protected PokemonStore(UUID uuid, int size) {
        this.uuid = uuid;
        this.slots = new Pokemon[size];
    }

    public UUID getUuid() {
        return uuid;
    }

    public Pokemon get(int position) {
        return position >= 0 && position < slots.length ? slots[position] : null;
    }

    /** Puts the Pokémon in the slot, taking it out of wherever it was before. */
    public void set(int position, Pokemon pokemon) {
        if (slots[position] != null) slots[position].setStoreCoordinates(null);
        if (pokemon != null) {
            StoreCoordinates old = pokemon.getStoreCoordinates();
            if (old != null) old.store().remove(pokemon);
            pokemon.setStoreCoordinates(new StoreCoordinates(this, position));
        }
        slots[position] = pokemon;
    }

    /** First free slot; false when the store is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                set(i, pokemon);
                return true;
            }
        }
        return false;
    }

    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == pokemon) {
                set(i, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).iterator();
    }
}
