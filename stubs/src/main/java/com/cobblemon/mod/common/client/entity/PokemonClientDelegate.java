// Stand-in for Cobblemon: PokemonClientDelegate (client-side state of a Pokémon entity: model and locators).
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.PokemonModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonClientDelegate extends PoseableEntityState<PokemonEntity> {
    private PokemonEntity currentEntity;

    public void initialize(PokemonEntity entity) {
        currentEntity = entity;
    }

    /** The model of the entity's species, looked up on first use. */
    @Override
    public PoseableEntityModel<PokemonEntity> getCurrentModel() {
        if (super.getCurrentModel() == null && currentEntity != null) {
            Pokemon pokemon = currentEntity.getPokemon();
            setCurrentModel(PokemonModelRepository.INSTANCE.getPoser(pokemon.getSpecies().getResourceIdentifier(), pokemon.getAspects()));
        }
        return super.getCurrentModel();
    }

    /** Each client tick the locators follow the entity, as each rendered frame does in the game. */
    public void tick(PokemonEntity entity) {
        PoseableEntityModel<PokemonEntity> model = getCurrentModel();
        if (model != null) model.updateLocators(entity, this);
    }
}
