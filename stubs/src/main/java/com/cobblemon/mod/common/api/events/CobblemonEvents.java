// Stand-in for Cobblemon: CobblemonEvents.
package com.cobblemon.mod.common.api.events;

public class CobblemonEvents {
}
