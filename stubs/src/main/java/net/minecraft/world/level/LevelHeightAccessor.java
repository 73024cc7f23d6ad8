// Stand-in for Minecraft: LevelHeightAccessor.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
}
