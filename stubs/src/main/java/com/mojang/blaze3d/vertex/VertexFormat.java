// Stand-in for Minecraft: VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
}
