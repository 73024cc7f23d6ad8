/*
 * Mod entry point, whose constructor runs once when Forge builds the mod. It loads the config
 * first, then sets up networking and hands the sound and item registers to the mod event bus. It
 * queues saddle aspect registration for common setup, hooks the TC bridge once loading completes,
 * runs client bootstrap only on the client, and logs the mod version.
 */
package com.dalmedex;

import com.dalmedex.client.ClientBootstrap;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.event.TCWorldFlightBridge;
import com.dalmedex.flight.SaddleAspectProvider;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.rod.PRItems;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(DalmeDex.MOD_ID)
public class DalmeDex {
    public static final String MOD_ID = "dalmedex";
    public static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex");

    public DalmeDex() {
        // La config se carga antes de registrar nada que la lea.
        DalmeDexConfig.load();

        PRNetwork.register();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        PRSounds.register(modBus);
        PRItems.register(modBus);
        // enqueueWork defers the provider registration until after the parallel setup phase, so it
        // runs on the main thread rather than a worker thread.
        modBus.addListener((FMLCommonSetupEvent event) ->
                event.enqueueWork(() -> new SaddleAspectProvider().register()));
        // Engancha el puente de TC al completar la carga.
        modBus.addListener((FMLLoadCompleteEvent event) -> TCWorldFlightBridge.tryHook());
        // DistExecutor calls the supplier only on the client distribution, so a dedicated server
        // never resolves ClientBootstrap.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientBootstrap::init);

        // If no container matches MOD_ID, the Optional is empty and the log shows "desconocida"
        // instead of a version string.
        String version = ModList.get().getModContainerById(MOD_ID)
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("desconocida");
        LOGGER.info("Cobble Flight v{} inicializado", version);
    }
}
