/*
 * Clears the client's underwater fog while the local player rides a Pokémon that may dive. The fog
 * handler returns early unless the config option is on, the camera is in water and isRidingDiver
 * passes; it then pushes the near plane behind the camera and sets the far plane to the configured
 * distance.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UnderwaterVision {

    private UnderwaterVision() {
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!DalmeDexConfig.underwaterVisionEnabled()) return;

        if (event.getCamera().m_167685_() != FogType.WATER) return;

        if (!isRidingDiver()) return;

        float far = DalmeDexConfig.underwaterVisionDistance();

        // Forge applies the changed plane distances only when the event is cancelled, so the
        // cancel below is required.
        event.setNearPlaneDistance(-8.0f);
        event.setFarPlaneDistance(far);
        event.setCanceled(true);
    }

    private static boolean isRidingDiver() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;

        Entity vehicle = player.m_20202_();
        if (!(vehicle instanceof PokemonEntity pokemon)) return false;

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // A missing flight capability or an unmounted ride counts as not diving, so normal fog
        // stays.
        if (data == null || !data.mounted) return false;

        // Any error while resolving the profile or the dive check falls back to vanilla fog
        // instead of breaking rendering.
        try {
            SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
            return FlightLifecycle.canDive(pokemon, cfg);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
