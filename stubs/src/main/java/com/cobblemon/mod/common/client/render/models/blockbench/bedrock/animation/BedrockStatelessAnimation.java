// Stand-in for Cobblemon: BedrockStatelessAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.StatelessAnimation;

public class BedrockStatelessAnimation extends StatelessAnimation {
}
