// Stand-in for Forge: ForgeRegistry, the IForgeRegistry implementation (insertion-ordered map, one value per key).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // Unlike Forge, which rejects a null value, this stub stores null too.
        entries.put(key, value);
    }

    @Override
    public synchronized java.util.Set<ResourceLocation> getKeys() {
        return java.util.Set.copyOf(entries.keySet());
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return entries.get(key);
    }
}
