// Stand-in for Minecraft: ChunkAccess, a 16x16 column of the level (blocks stay in the level's map).
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
