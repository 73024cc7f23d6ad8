// Stand-in for Minecraft: TagKey, the name of a tag of game objects.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;

    TagKey(ResourceLocation location) { this.location = location; }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
