// Stand-in for Minecraft: CreativeModeTabs, the vanilla tab keys.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Has one tab key; Minecraft's class has one per vanilla tab.
 */
public class CreativeModeTabs {
    private static final ResourceKey<net.minecraft.core.Registry<CreativeModeTab>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");

    private static ResourceKey<CreativeModeTab> key(String name) { return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name)); }
}
