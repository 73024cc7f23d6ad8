// Stand-in for Cobblemon: ModelQuirk (an occasional extra animation of a pose, e.g. blinking; the stand-in's poses have none).
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

public abstract class ModelQuirk {
}
