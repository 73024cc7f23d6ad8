// Stand-in for Cobblemon: BedrockAnimation (a loaded Bedrock animation: its name, length and looping).
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimation {
    private final String name;
    private final double animationLength;
    private final boolean shouldLoop;

    public BedrockAnimation(String name, double animationLength, boolean shouldLoop) {
        this.name = name;
        this.animationLength = animationLength;
        this.shouldLoop = shouldLoop;
    }

    public String getName() {
        return name;
    }
}
