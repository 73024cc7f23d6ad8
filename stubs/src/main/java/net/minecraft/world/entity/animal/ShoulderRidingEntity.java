// Stand-in for Minecraft: ShoulderRidingEntity.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;

public class ShoulderRidingEntity extends TamableAnimal {
}
