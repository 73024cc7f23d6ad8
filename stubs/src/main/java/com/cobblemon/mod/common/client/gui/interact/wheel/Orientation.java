// Stand-in for Cobblemon: Orientation.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public enum Orientation {
    ;
}
