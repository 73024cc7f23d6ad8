// Stand-in for Cobblemon: Orientation (a slot of the interact wheel).
package com.cobblemon.mod.common.client.gui.interact.wheel;

public enum Orientation {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
