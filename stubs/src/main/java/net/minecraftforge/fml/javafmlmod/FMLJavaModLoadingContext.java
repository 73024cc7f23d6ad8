// Stand-in for Forge: FMLJavaModLoadingContext, gives the constructing mod its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /**
     * Builds a new context per call; Forge returns one kept per mod.
     */
    public static FMLJavaModLoadingContext get() {
        ModContainer active = ModLoadingContext.get().getActiveContainer();
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return new FMLJavaModLoadingContext(active);
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
