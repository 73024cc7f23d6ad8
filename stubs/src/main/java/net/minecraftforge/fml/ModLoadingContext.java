// Stand-in for Forge: ModLoadingContext, the mod the loader is working on right now.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One context is shared by all threads here, whereas Forge keeps a separate context per
     * thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return active;
    }

    public String getActiveNamespace() {
        return active == null ? "minecraft" : active.getModId();
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        getActiveContainer().registerExtensionPoint(point, extension);
    }

    void setActiveContainer(ModContainer container) {
        active = container;
    }
}
