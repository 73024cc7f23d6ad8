// Stand-in for Cobblemon: PokemonStoreManager (each player's party and PC, made on first use).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stores start empty and stay in memory; Cobblemon's manager loads and saves them.
 */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    public PlayerPartyStore getParty(ServerPlayer player) {
        return getParty(player.m_20148_());
    }

    public PlayerPartyStore getParty(UUID playerUUID) {
        return parties.computeIfAbsent(playerUUID, PlayerPartyStore::new);
    }

    public PCStore getPC(UUID playerUUID) {
        return pcs.computeIfAbsent(playerUUID, PCStore::new);
    }
}
