// Stand-in for Minecraft: VertexConsumer.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
