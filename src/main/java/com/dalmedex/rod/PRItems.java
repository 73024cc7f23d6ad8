/*
 * Registers the rod item under the dalmedex namespace through a deferred register, and adds it to
 * one creative tab when that tab's contents are built.
 */
package com.dalmedex.rod;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PRItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "dalmedex");

    public static final RegistryObject<Item> SUNRIDER = ITEMS.register("sunrider",
            () -> new SunriderItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    private PRItems() {}

    /**
     * Must be given the mod event bus, because it attaches both the deferred item entries and the
     * creative-tab listener. Without this call, neither the item nor its tab entry appears.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(PRItems::onCreativeTabs);
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(SUNRIDER);
        }
    }
}
