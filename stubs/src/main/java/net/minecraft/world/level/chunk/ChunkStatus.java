// Stand-in for Minecraft: ChunkStatus.
package net.minecraft.world.level.chunk;

public enum ChunkStatus {
    ;
}
