// Stand-in for Minecraft: SoundEvents, the vanilla sounds the code plays (registered like the host's).
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11874_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11893_ = register("block.gravel.break");
    public static final SoundEvent f_11914_ = register("block.brewing_stand.brew");
    public static final SoundEvent f_11917_ = register("block.bubble_column.bubble_pop");
    public static final SoundEvent f_12019_ = register("entity.chicken.egg");
    public static final SoundEvent f_12034_ = register("entity.horse.saddle");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12361_ = register("entity.generic.explode");
    public static final SoundEvent f_12404_ = register("entity.ender_dragon.shoot");
    public static final SoundEvent f_12537_ = register("entity.player.splash");
    public static final SoundEvent f_12590_ = register("entity.player.swim");
    public static final SoundEvent f_144242_ = register("item.bundle.remove_one");
    public static final SoundEvent f_144243_ = register("item.bundle.insert");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }
}
