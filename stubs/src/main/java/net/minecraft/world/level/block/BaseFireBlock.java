// Stand-in for Minecraft: BaseFireBlock.
package net.minecraft.world.level.block;

public class BaseFireBlock {
}
