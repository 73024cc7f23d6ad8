// Stand-in for Minecraft: EntityHitResult.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
