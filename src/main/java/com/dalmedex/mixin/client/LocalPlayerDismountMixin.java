/*
 * Rewrites the sneak flag that LocalPlayer.tick puts into each ServerboundPlayerInputPacket. While
 * the entity from m_20202_ is a PokemonEntity whose FlightData says mounted, the flag is sent as
 * false, and an action-bar message explains why. dalmedex$shouldBlockDismount picks the message
 * key as a side effect, and dalmedex$sendBlockedMessage reads it and limits the message to one per
 * 20 game ticks.
 */
package com.dalmedex.mixin.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerDismountMixin {

    @Unique
    private static final String CF_LAND_TO_DISMOUNT = "message.dalmedex.land_to_dismount";

    @Unique
    private static final String CF_SHORE_TO_DISMOUNT = "message.dalmedex.shore_to_dismount";

    /**
     * Starts at -20 so that the first blocked message at game time 0 or later passes the 20-tick
     * gap check.
     */
    @Unique
    private long dalmedex$lastBlockedMessageTick = -20L;

    @Unique
    private String dalmedex$blockedMessageKey = CF_LAND_TO_DISMOUNT;

    /**
     * Index 3 is the packet constructor's fourth argument, the second boolean. Whatever this
     * returns is what the packet carries.
     */
    @ModifyArg(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/game/ServerboundPlayerInputPacket;"
                            + "<init>(FFZZ)V"),
            index = 3)
    private boolean dalmedex$blockAirDismount(boolean shiftKeyDown) {
        if (!shiftKeyDown) {
            return false;
        }
        LocalPlayer player = (LocalPlayer) (Object) this;
        Entity vehicle = player.m_20202_();
        if (vehicle instanceof PokemonEntity pokemon
                && dalmedex$shouldBlockDismount(pokemon)) {
            dalmedex$sendBlockedMessage(player);
            return false;
        }
        return true;
    }

    @Unique
    private boolean dalmedex$shouldBlockDismount(PokemonEntity pokemon) {
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // Returns true for every mounted flight state, so a mounted rider's sneak is always
        // withheld. The flags below choose only which message is shown.
        if (data == null || !data.mounted) {
            return false;
        }
        boolean airborne = data.flying || data.takeoff || data.landing;
        boolean safe = pokemon.m_20096_() || pokemon.m_20069_();
        // When any of flying, takeoff or landing is set and neither m_20096_ nor m_20069_ holds,
        // the land key is used. Every other mounted case uses the shore key.
        dalmedex$blockedMessageKey = airborne && !safe
                ? CF_LAND_TO_DISMOUNT
                : CF_SHORE_TO_DISMOUNT;
        return true;
    }

    @Unique
    private void dalmedex$sendBlockedMessage(LocalPlayer player) {
        long gameTime = player.m_9236_().m_46467_();
        // Example: with the last message at tick 100, a block at tick 110 (gap 10) is silent, and
        // one at tick 120 (gap 20) sends and resets the mark.
        if (gameTime - dalmedex$lastBlockedMessageTick < 20L) {
            return;
        }
        dalmedex$lastBlockedMessageTick = gameTime;
        player.m_5661_(Component.m_237115_(dalmedex$blockedMessageKey), true);
    }
}
