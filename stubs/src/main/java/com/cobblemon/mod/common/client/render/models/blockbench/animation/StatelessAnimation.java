// Stand-in for Cobblemon: StatelessAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public abstract class StatelessAnimation {
}
