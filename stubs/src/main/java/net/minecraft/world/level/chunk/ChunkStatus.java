// Stand-in for Minecraft: ChunkStatus; the stand-in's chunks are always complete.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
