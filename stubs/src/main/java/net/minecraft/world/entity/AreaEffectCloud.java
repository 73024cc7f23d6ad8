// Stand-in for Minecraft: AreaEffectCloud.
package net.minecraft.world.entity;

public class AreaEffectCloud extends Entity {
}
