// Stand-in for Cobblemon: PCStore (a player's PC: 30 boxes of 30 slots, numbered box * 30 + slot).
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.PokemonStore;

import java.util.UUID;

public class PCStore extends PokemonStore {
    public PCStore(UUID playerUUID) {
        super(playerUUID, 30 * 30);
    }
}
