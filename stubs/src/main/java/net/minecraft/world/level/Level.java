// Stand-in for Minecraft: Level.
package net.minecraft.world.level;

public class Level implements BlockGetter, LevelHeightAccessor {
}
