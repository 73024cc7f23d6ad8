// Stand-in for Cobblemon: LocatorAccess.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class LocatorAccess {
}
