// Stand-in for Minecraft: MappedRegistry, a registry backed by maps.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public synchronized T m_7745_(ResourceLocation id) { return byId.get(id); }

    @Override public synchronized ResourceLocation m_7981_(T value) { return byValue.get(value); }
}
