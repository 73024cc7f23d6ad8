// Stand-in for Minecraft: MinecraftServer.
package net.minecraft.server;

public class MinecraftServer {
}
