// Stand-in for Cobblemon: StatelessAnimation (an animation run from the entity's state each frame).
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityModel;

public abstract class StatelessAnimation {
    /** The model whose bones the animation moves. */
    protected final PoseableEntityModel<?> frame;

    protected StatelessAnimation(PoseableEntityModel<?> frame) {
        this.frame = frame;
    }
}
