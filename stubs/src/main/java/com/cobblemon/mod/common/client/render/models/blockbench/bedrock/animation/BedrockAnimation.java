// Stand-in for Cobblemon: BedrockAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimation {
}
