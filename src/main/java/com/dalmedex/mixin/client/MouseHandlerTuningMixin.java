/*
 * Before MouseHandler.turnPlayer applies the pending mouse deltas f_91516_ and f_91517_, this
 * mixin may smooth them. It does so only while the local player rides a PokemonEntity whose
 * FlightData says mounted and the configured smoothing is above zero. Each axis keeps a carry-over
 * buffer: new input is added to it, a fraction is released into the delta, and the rest is held
 * for later calls. When any of these conditions fails, both buffers are zeroed and the deltas are
 * left untouched, so no stale input leaks into the next mounted turn.
 */
package com.dalmedex.mixin.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Smooths mouse deltas while the player rides a mounted Pokemon, before they turn the player.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerTuningMixin {

    @Shadow
    private double f_91516_;

    @Shadow
    private double f_91517_;

    @Unique
    private double dalmedex$bufferX;

    @Unique
    private double dalmedex$bufferY;

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void dalmedex$smoothWhileMounted(CallbackInfo ci) {
        double smoothing = DalmeDexConfig.mountedMouseSmoothing();
        // Zero or a negative value turns smoothing off.
        if (smoothing <= 0.0) {
            dalmedex$bufferX = 0.0;
            dalmedex$bufferY = 0.0;
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) {
            dalmedex$bufferX = 0.0;
            dalmedex$bufferY = 0.0;
            return;
        }

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) {
            dalmedex$bufferX = 0.0;
            dalmedex$bufferY = 0.0;
            return;
        }

        // Smoothing is capped at 0.9, so at least a tenth of the buffer is released each call.
        // Example: smoothing 0.5 gives response 0.5, and an input of 10 applies 5 now, then 2.5 on
        // the next call with no new input, and so on.
        double response = 1.0 - Math.min(0.9, smoothing);
        dalmedex$bufferX += f_91516_;
        dalmedex$bufferY += f_91517_;
        double applyX = dalmedex$bufferX * response;
        double applyY = dalmedex$bufferY * response;
        dalmedex$bufferX -= applyX;
        dalmedex$bufferY -= applyY;
        // Once the leftover falls below 0.01, it is flushed into this call's delta. Without this,
        // the buffer would shrink by a fraction forever and never reach zero.
        if (Math.abs(dalmedex$bufferX) < 0.01) {
            applyX += dalmedex$bufferX;
            dalmedex$bufferX = 0.0;
        }
        if (Math.abs(dalmedex$bufferY) < 0.01) {
            applyY += dalmedex$bufferY;
            dalmedex$bufferY = 0.0;
        }
        f_91516_ = applyX;
        f_91517_ = applyY;
    }
}
