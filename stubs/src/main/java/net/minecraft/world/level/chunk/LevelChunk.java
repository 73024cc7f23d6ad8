// Stand-in for Minecraft: LevelChunk, a loaded chunk.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
