// Stand-in for Cobblemon: PokemonEntity, the entity of a Pokémon with its busy locks, behaviour flags and pose.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.ai.SwimBehaviour;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.ShoulderRidingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

public class PokemonEntity extends ShoulderRidingEntity {
    /**
     * The type and the four data accessors are built here with fixed ids; Cobblemon registers its
     * entity type and defines each accessor through SynchedEntityData.defineId.
     */
    private static final EntityType<PokemonEntity> TYPE = new EntityType<>(null, 1.0f, 1.0f);
    private static final EntityDataAccessor<Boolean> MOVING = new EntityDataAccessor<>(100);
    private static final EntityDataAccessor<PoseType> POSE_TYPE = new EntityDataAccessor<>(101);
    private static final EntityDataAccessor<Integer> BEAM_MODE = new EntityDataAccessor<>(102);
    private static final EntityDataAccessor<Byte> BEHAVIOUR_FLAGS = new EntityDataAccessor<>(103);

    private final Pokemon pokemon;
    private final List<Object> busyLocks = new ArrayList<>();
    private final Object delegate;
    private UUID battleId;
    private CompletableFuture<Pokemon> recalled;
    private int recallTicks;

    public PokemonEntity(Level level, Pokemon pokemon) { this(level, pokemon, TYPE); }

    public PokemonEntity(Level level, Pokemon pokemon, EntityType<? extends PokemonEntity> type) {
        super(type, level);
        this.pokemon = pokemon;
        f_19804_.m_135372_(MOVING, false);
        f_19804_.m_135372_(POSE_TYPE, PoseType.STAND);
        f_19804_.m_135372_(BEAM_MODE, 0);
        f_19804_.m_135372_(BEHAVIOUR_FLAGS, (byte) 0);
        float scale = pokemon.getScaleModifier();
        width = pokemon.getSpecies().getHitboxWidth() * scale;
        height = pokemon.getSpecies().getHitboxHeight() * scale;
        if (level.f_46443_) {
            PokemonClientDelegate client = new PokemonClientDelegate();
            client.initialize(this);
            delegate = client;
        } else {
            delegate = new PokemonServerDelegate();
        }
    }

    public static EntityDataAccessor<Boolean> getMOVING() { return MOVING; }
    public static EntityDataAccessor<PoseType> getPOSE_TYPE() { return POSE_TYPE; }

    public Pokemon getPokemon() { return pokemon; }
    public List<Object> getBusyLocks() { return busyLocks; }
    public Object getDelegate() { return delegate; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public PoseType getCurrentPoseType() { return f_19804_.m_135370_(POSE_TYPE); }
    public Set<String> getAspects() { return pokemon.getAspects(); }
    public int getBeamMode() { return f_19804_.m_135370_(BEAM_MODE); }
    public void setBeamMode(int mode) { f_19804_.m_135381_(BEAM_MODE, mode); }
    /**
     * isBattling is always false in this stub, since battleId is never assigned; in Cobblemon it
     * reflects a battle the Pokémon is in.
     */
    public boolean isBattling() { return battleId != null; }

    public boolean getBehaviourFlag(PokemonBehaviourFlag flag) {
        return (f_19804_.m_135370_(BEHAVIOUR_FLAGS) & (1 << flag.getBit())) != 0;
    }
    public void setBehaviourFlag(PokemonBehaviourFlag flag, boolean on) {
        int flags = f_19804_.m_135370_(BEHAVIOUR_FLAGS);
        flags = on ? flags | (1 << flag.getBit()) : flags & ~(1 << flag.getBit());
        f_19804_.m_135381_(BEHAVIOUR_FLAGS, (byte) flags);
    }

    // The recall beam shows for a few ticks (beam mode 3), then the Pokémon goes back to its owner's storage.
    public CompletableFuture<Pokemon> recallWithAnimation() {
        setBeamMode(3);
        if (recalled == null) recalled = new CompletableFuture<>();
        return recalled;
    }

    @Override
    public UUID m_21805_() {
        UUID owner = pokemon.getOwnerUUID();
        return owner != null ? owner : super.m_21805_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (recalled != null && !m_9236_().f_46443_ && ++recallTicks >= 10) {
            pokemon.recall();
            if (!m_213877_()) m_146870_();
            recalled.complete(pokemon);
        }
        if (delegate instanceof PokemonClientDelegate client) client.tick(this);
        else ((PokemonServerDelegate) delegate).tick(this);
    }

    @Override
    public boolean m_203441_(FluidState state) {
        SwimBehaviour swim = pokemon.getForm().getBehaviour().getMoving().getSwim();
        if (state.m_205070_(FluidTags.f_13131_) && !m_5842_()) return swim.getCanWalkOnWater();
        if (state.m_205070_(FluidTags.f_13132_)) return swim.getCanWalkOnLava();
        return super.m_203441_(state);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        Collection<Object> locks = busyLocks;
        if (!locks.isEmpty()) return true;
        if (m_21805_() != null && source.m_7639_() instanceof Player) return true;
        return super.m_6673_(source);
    }
}
