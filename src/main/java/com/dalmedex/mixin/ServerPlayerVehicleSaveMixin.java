/*
 * Once vanilla has written the player's save data, deletes the RootVehicle entry if the player's
 * root vehicle is a PokemonEntity, so the mount is not stored with the player.
 */
package com.dalmedex.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes the {@code RootVehicle} entry from a player's saved data when the
 * player's root vehicle is a {@code PokemonEntity}.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerVehicleSaveMixin {

    /**
     * Running at RETURN means the tag already holds everything vanilla wrote, RootVehicle
     * included.
     */
    @Inject(method = "addAdditionalSaveData",
            at = @At("RETURN"))
    private void dalmedex$stripPokemonRootVehicle(CompoundTag tag, CallbackInfo ci) {
        if (!tag.m_128441_("RootVehicle")) return;
        Entity self = (Entity) (Object) this;
        Entity root = self.m_20201_();
        // The root vehicle is the player itself when it rides nothing, so there is nothing to
        // strip.
        if (root == self) return;
        if (root instanceof PokemonEntity) {
            // Other root vehicles keep their vanilla entry.
            tag.m_128473_("RootVehicle");
        }
    }
}
