// Stand-in for Minecraft: BaseFireBlock, fire and soul fire.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class BaseFireBlock extends Block {
    BaseFireBlock(String id, SoundType sound) { super(id, false, 0.0F, sound, new FluidState(null), Set.of()); }

    /** The fire that would be lit at pos; the stand-in has no soul-fire base blocks, so plain fire. */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }
}
