// Stand-in for Cobblemon: PokemonFloatingState (render state of a Pokémon drawn in a GUI, with no entity).
package com.cobblemon.mod.common.client.render.models.blockbench.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public class PokemonFloatingState extends PoseableEntityState<PokemonEntity> {
}
