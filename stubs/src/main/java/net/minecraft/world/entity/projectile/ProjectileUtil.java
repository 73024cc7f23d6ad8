// Stand-in for Minecraft: ProjectileUtil.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
