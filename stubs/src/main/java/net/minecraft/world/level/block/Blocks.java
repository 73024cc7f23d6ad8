// Stand-in for Minecraft: Blocks, the few vanilla blocks a stand-in world is built of.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public class Blocks {
    /**
     * EMPTY_SOUND has null break, place, hit and fall events, while the host's empty sound type
     * uses the intentionally_empty event for all five.
     */
    private static final SoundType STONE_SOUND = sounds("stone"), WOOL_SOUND = sounds("wool"),
            EMPTY_SOUND = new SoundType(1, 1, null, sound("intentionally_empty"), null, null, null);
    private static final FluidState NO_FLUID = new FluidState(null);

    public static final Block f_50016_ = new Block("air", false, 0.0F, EMPTY_SOUND, NO_FLUID, Set.of());
    public static final Block f_50069_ = new Block("stone", true, 1.5F, STONE_SOUND, NO_FLUID, Set.of());
    public static final Block f_49990_ = new Block("water", false, 100.0F, EMPTY_SOUND, new FluidState(FluidTags.f_13131_), Set.of());
    public static final Block f_49991_ = new Block("lava", false, 100.0F, EMPTY_SOUND, new FluidState(FluidTags.f_13132_), Set.of());
    public static final Block f_50083_ = new BaseFireBlock("fire", WOOL_SOUND);
    public static final Block f_50084_ = new BaseFireBlock("soul_fire", WOOL_SOUND);

    private static SoundEvent sound(String name) { return SoundEvent.m_262824_(new ResourceLocation(name)); }

    private static SoundType sounds(String kind) {
        return new SoundType(1, 1, sound("block." + kind + ".break"), sound("block." + kind + ".step"),
                sound("block." + kind + ".place"), sound("block." + kind + ".hit"), sound("block." + kind + ".fall"));
    }
}
