// Stand-in for Cobblemon: Species (name, types, base stats, hitbox and behaviour of a species).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    /** hp, attack, defence, special attack, special defence, speed. */
    private final int[] baseStats;
    private final float hitboxWidth;
    private final float hitboxHeight;
    private final FormPokemonBehaviour behaviour;
    private final FormData standardForm = new FormData(this, "Normal");

    public Species(String name, ElementalType primaryType, ElementalType secondaryType, int[] baseStats,
                   float hitboxWidth, float hitboxHeight, FormPokemonBehaviour behaviour) {
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = baseStats;
        this.hitboxWidth = hitboxWidth;
        this.hitboxHeight = hitboxHeight;
        this.behaviour = behaviour;
    }

    public String getName() {
        return name;
    }

    /** Lower-case name without anything but letters and digits, as Showdown spells it. */
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * The identifier is built from the name and always uses the cobblemon namespace. In Cobblemon
     * it is assigned when the species data is loaded, so a species added by another data pack
     * keeps its own namespace.
     */
    public ResourceLocation getResourceIdentifier() {
        return new ResourceLocation("cobblemon", showdownId());
    }

    public MutableComponent getTranslatedName() {
        return Component.m_237115_("cobblemon.species." + showdownId() + ".name");
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public int getBaseStat(int index) {
        return baseStats[index];
    }

    public float getHitboxWidth() {
        return hitboxWidth;
    }

    public float getHitboxHeight() {
        return hitboxHeight;
    }

    public FormPokemonBehaviour getBehaviour() {
        return behaviour;
    }

    public FormData getStandardForm() {
        return standardForm;
    }
}
