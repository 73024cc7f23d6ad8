package com.dalmedex.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Client-only setup run from the mod constructor. The event subscribers register themselves
 * through {@code @Mod.EventBusSubscriber}; only what no annotation covers is done here.
 */
public final class ClientBootstrap {

    private ClientBootstrap() {}

    public static void init() {
        // "Config" in the Mods list opens DalmeDexConfigScreen, with the Mods list as its parent
        // so closing it goes back there.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (minecraft, parent) -> new DalmeDexConfigScreen(parent)));
    }
}
