// Stand-in for Minecraft: LivingEntity.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
