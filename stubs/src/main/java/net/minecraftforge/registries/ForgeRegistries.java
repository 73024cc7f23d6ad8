// Stand-in for Forge: ForgeRegistries, the game registries mods register into.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

import java.util.List;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();

    // Every registry above, in the order the loader fires RegisterEvent for them.
    public static List<IForgeRegistry<?>> all() {
        return List.of(SOUND_EVENTS, ITEMS, MOB_EFFECTS);
    }
}
