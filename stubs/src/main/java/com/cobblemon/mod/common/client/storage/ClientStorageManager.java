// Stand-in for Cobblemon: ClientStorageManager.
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
}
