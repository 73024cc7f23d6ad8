// Stand-in for Cobblemon: PokemonGuiUtilsKt (draws a Pokémon's model in a GUI).
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.pokemon.PokemonFloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.PokemonModelRepository;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    /** Puts the species' model on the state and places it: scaled, flipped towards the viewer and turned. */
    public static void drawProfilePokemon(RenderablePokemon renderablePokemon, PoseStack matrixStack, Quaternionf rotation,
                                          PokemonFloatingState state, float partialTicks, float scale) {
        state.setCurrentModel(PokemonModelRepository.INSTANCE.getPoser(
                renderablePokemon.getSpecies().getResourceIdentifier(), renderablePokemon.getAspects()));
        matrixStack.m_85836_();
        matrixStack.m_85841_(scale, scale, -scale);
        matrixStack.m_252781_(rotation);
        matrixStack.m_85849_();
    }
}
