// Stand-in for Minecraft: MouseHandler.
package net.minecraft.client;

public class MouseHandler {
}
