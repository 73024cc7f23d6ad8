// Stand-in for Minecraft: MappedRegistry, a registry backed by maps.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();

    /**
     * No freezing here, unlike Minecraft, whose frozen registries reject late registrations.
     */
    synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        byId.put(id, value);
    }

    @Override public synchronized T m_7745_(ResourceLocation id) { return byId.get(id); }
}
