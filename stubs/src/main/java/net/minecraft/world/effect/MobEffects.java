// Stand-in for Minecraft: MobEffects, the vanilla effects the mod names, registered under their ids in Forge's MOB_EFFECTS.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    private static final MobEffectCategory B = MobEffectCategory.BENEFICIAL, H = MobEffectCategory.HARMFUL, N = MobEffectCategory.NEUTRAL;
    public static final MobEffect f_19596_ = reg("speed", B, 3402751);
    public static final MobEffect f_19598_ = reg("haste", B, 14270531);
    public static final MobEffect f_19600_ = reg("strength", B, 16762624);
    public static final MobEffect f_19603_ = reg("jump_boost", B, 16646020);
    public static final MobEffect f_19605_ = reg("regeneration", B, 13458603);
    public static final MobEffect f_19606_ = reg("resistance", B, 9520880);
    public static final MobEffect f_19607_ = reg("fire_resistance", B, 16750848);
    public static final MobEffect f_19608_ = reg("water_breathing", B, 10017472);
    public static final MobEffect f_19610_ = reg("blindness", H, 2039587);
    public static final MobEffect f_19611_ = reg("night_vision", B, 12779366);
    public static final MobEffect f_19614_ = reg("poison", H, 8889187);
    public static final MobEffect f_19617_ = reg("absorption", B, 2445989);
    public static final MobEffect f_19619_ = reg("glowing", N, 9740385);
    public static final MobEffect f_19621_ = reg("luck", B, 5882118);
    public static final MobEffect f_19591_ = reg("slow_falling", B, 15978425);
    public static final MobEffect f_19593_ = reg("dolphins_grace", B, 8954814);

    /**
     * Unlike the game's, these effects carry no attribute modifiers and are plain MobEffect
     * objects, not the game's special subclasses such as those for absorption or strength.
     */
    private static MobEffect reg(String id, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(id), effect);
        return effect;
    }
}
