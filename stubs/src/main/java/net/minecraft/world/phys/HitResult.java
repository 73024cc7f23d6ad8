// Stand-in for Minecraft: HitResult.
package net.minecraft.world.phys;

public abstract class HitResult {
}
