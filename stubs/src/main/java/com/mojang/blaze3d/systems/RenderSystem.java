// Stand-in for Minecraft: RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
