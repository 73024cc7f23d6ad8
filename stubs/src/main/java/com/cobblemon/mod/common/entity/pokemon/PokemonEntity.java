// Stand-in for Cobblemon: PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

import net.minecraft.world.entity.animal.ShoulderRidingEntity;

public class PokemonEntity extends ShoulderRidingEntity {
}
