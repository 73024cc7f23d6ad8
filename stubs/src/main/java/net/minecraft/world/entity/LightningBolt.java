// Stand-in for Minecraft: LightningBolt.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
