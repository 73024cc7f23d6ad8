// Stand-in for Minecraft: FluidTags, water and lava.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    /**
     * These keys lack the game's registry.
     */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(new ResourceLocation("water"));
    public static final TagKey<Fluid> f_13132_ = new TagKey<>(new ResourceLocation("lava"));
}
