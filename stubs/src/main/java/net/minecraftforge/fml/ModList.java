// Stand-in for Forge: ModList, the mods found in META-INF/mods.toml on the classpath.
package net.minecraftforge.fml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static ModList instance;
    final Map<String, ModContainer> mods;

    private ModList(Map<String, ModContainer> mods) {
        this.mods = Collections.unmodifiableMap(new LinkedHashMap<>(mods));
    }

    public static ModList get() {
        return instance;
    }

    static ModList of(Map<String, ModContainer> mods) {
        return instance = new ModList(mods);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
