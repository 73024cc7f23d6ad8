// Stand-in for Cobblemon: ClientStorageManager (client party and the selected party slot).
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
    private final ClientParty myParty = new ClientParty();
    private int selectedSlot;

    public ClientParty getMyParty() {
        return myParty;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }
}
