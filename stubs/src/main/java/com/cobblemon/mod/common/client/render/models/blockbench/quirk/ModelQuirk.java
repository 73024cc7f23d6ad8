// Stand-in for Cobblemon: ModelQuirk (an occasional extra animation of a pose, e.g. blinking).
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

public abstract class ModelQuirk {
    public final String name;

    protected ModelQuirk(String name) {
        this.name = name;
    }
}
