// Stand-in for Minecraft: InteractionResultHolder.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
