// Stand-in for Cobblemon: InteractWheelOption.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public class InteractWheelOption {
}
