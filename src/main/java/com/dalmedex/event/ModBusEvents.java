/*
 * Registers the FlightData capability type on the mod event bus, so that the FlightDataProvider
 * attached to Pokémon entities can expose it.
 */
package com.dalmedex.event;

import com.dalmedex.capability.FlightData;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModBusEvents {

    private ModBusEvents() {}

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(FlightData.class);
    }
}
