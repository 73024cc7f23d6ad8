// Stand-in for Cobblemon: BedrockStatelessAnimation (a Bedrock animation played as a pose's idle animation).
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityModel;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.StatelessAnimation;

/**
 * Holds the animation only; Cobblemon's also moves the bones each frame.
 */
public class BedrockStatelessAnimation extends StatelessAnimation {
    private final BedrockAnimation animation;

    public BedrockStatelessAnimation(PoseableEntityModel<?> frame, BedrockAnimation animation) {
        super(frame);
        this.animation = animation;
    }

    public BedrockAnimation getAnimation() {
        return animation;
    }
}
