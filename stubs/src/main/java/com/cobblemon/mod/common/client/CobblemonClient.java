// Stand-in for Cobblemon: CobblemonClient.
package com.cobblemon.mod.common.client;

public class CobblemonClient {
}
