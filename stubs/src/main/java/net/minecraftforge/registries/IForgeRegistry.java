// Stand-in for Forge: IForgeRegistry, a registry of game objects by ResourceLocation.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    V getValue(ResourceLocation key);

    java.util.Set<ResourceLocation> getKeys();
}
