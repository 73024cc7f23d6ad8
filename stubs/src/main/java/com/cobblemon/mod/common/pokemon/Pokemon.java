// Stand-in for Cobblemon: Pokemon (one Pokémon: species, level, stats, owner by its store place, aspects, data).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.aspect.AspectProvider;
import com.cobblemon.mod.common.api.reactive.SimpleObservable;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.effects.IllusionEffect;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private Species species = PokemonSpecies.INSTANCE.getByName("pikachu");
    private int level = 1;
    private int currentHealth = getHp();
    private MutableComponent nickname;
    private float scaleModifier = 1f;
    private Set<String> aspects = Set.of();
    private final CompoundTag persistentData = new CompoundTag();
    private final SimpleObservable<Pokemon> anyChangeObservable = new SimpleObservable<>();
    private StoreCoordinates storeCoordinates;
    private PokemonEntity entity;

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
        currentHealth = getHp();
        anyChangeObservable.emit(this);
    }

    /**
     * Always the species' standard form in this stub; Cobblemon's Pokemon keeps its own form,
     * which can be another form of the species.
     */
    public FormData getForm() {
        return species.getStandardForm();
    }

    public Iterable<ElementalType> getTypes() {
        return getForm().getTypes();
    }

    public int getLevel() {
        return level;
    }

    // Stats with no IVs, EVs or nature: (2 * base * level) / 100 + 5, and + level + 10 for HP.
    private int stat(int index) {
        return 2 * species.getBaseStat(index) * level / 100 + 5;
    }

    private int getHp() {
        return stat(0) + level + 5;
    }

    public int getSpecialAttack() {
        return stat(3);
    }

    public int getSpeed() {
        return stat(5);
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public MutableComponent getNickname() {
        return nickname;
    }

    public MutableComponent getDisplayName() {
        return nickname != null ? nickname : species.getTranslatedName();
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    /** Recomputes the aspects from every registered AspectProvider. */
    public void updateAspects() {
        Set<String> out = new HashSet<>();
        for (AspectProvider provider : AspectProvider.Companion.getProviders()) out.addAll(provider.provide(this));
        aspects = Set.copyOf(out);
        anyChangeObservable.emit(this);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public SimpleObservable<Pokemon> getAnyChangeObservable() {
        return anyChangeObservable;
    }

    public StoreCoordinates getStoreCoordinates() {
        return storeCoordinates;
    }

    public void setStoreCoordinates(StoreCoordinates storeCoordinates) {
        this.storeCoordinates = storeCoordinates;
    }

    /** The player whose party or PC holds this Pokémon, or null when it sits in no store. */
    public UUID getOwnerUUID() {
        return storeCoordinates == null ? null : storeCoordinates.store().getUuid();
    }

    public boolean belongsTo(Player player) {
        return player.m_20148_().equals(getOwnerUUID());
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    /** Spawns this Pokémon's entity at the position; the mutation runs before it joins the level. */
    public PokemonEntity sendOut(ServerLevel level, Vec3 position, IllusionEffect illusion, Function1<PokemonEntity, Unit> mutation) {
        PokemonEntity spawned = new PokemonEntity(level, this);
        spawned.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        mutation.invoke(spawned);
        level.m_7967_(spawned);
        entity = spawned;
        return spawned;
    }

    public void recall() {
        if (entity != null) entity.m_146870_();
        entity = null;
    }
}
