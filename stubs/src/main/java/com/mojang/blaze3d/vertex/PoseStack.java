// Stand-in for Minecraft: PoseStack.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
