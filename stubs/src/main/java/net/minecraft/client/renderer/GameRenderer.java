// Stand-in for Minecraft: GameRenderer.
package net.minecraft.client.renderer;

public class GameRenderer {
}
