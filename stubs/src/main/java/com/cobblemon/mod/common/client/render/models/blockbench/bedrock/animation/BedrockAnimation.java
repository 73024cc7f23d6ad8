// Stand-in for Cobblemon: BedrockAnimation (a loaded Bedrock animation, known by its full name).
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimation {
    private final String name;

    public BedrockAnimation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
