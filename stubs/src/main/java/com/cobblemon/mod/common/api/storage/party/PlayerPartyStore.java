// Stand-in for Cobblemon: PlayerPartyStore (a player's six-slot party; overflow goes to the PC).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.client.Minecraft;

public class PlayerPartyStore extends PokemonStore {
    public PlayerPartyStore(UUID playerUUID) {
        super(playerUUID, 6);
    }

    @Override
    public boolean add(Pokemon pokemon) {
        return super.add(pokemon) || Cobblemon.INSTANCE.getStorage().getPC(getUuid()).add(pokemon);
    }

    /** Also reaches the client party when this is the local player's party, as the sync packet would. */
    @Override
    public void set(int position, Pokemon pokemon) {
        super.set(position, pokemon);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(getUuid())) {
            CobblemonClient.INSTANCE.getStorage().getMyParty().set(position, pokemon);
        }
    }
}
