// Stand-in for Minecraft: BlockState, a block with its collision, hardness, sounds, fluid and tags.
package net.minecraft.world.level.block.state;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final boolean solid;
    private final float hardness;
    private final SoundType sound;
    private final FluidState fluid;
    private final Set<TagKey<Block>> tags;

    public BlockState(Block block, boolean solid, float hardness, SoundType sound, FluidState fluid, Set<TagKey<Block>> tags) {
        this.block = block; this.solid = solid; this.hardness = hardness; this.sound = sound; this.fluid = fluid; this.tags = tags;
    }

    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public boolean m_280555_() { return solid; }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return solid ? Shapes.m_83144_() : Shapes.m_83040_(); }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return solid; }

    /** Fire needs a sturdy block under it; everything else stays anywhere. */
    public boolean m_60710_(BlockGetter level, BlockPos pos) {
        // Only the sturdy block below counts; the host's plain fire also survives next to a
        // flammable block.
        return !(block instanceof BaseFireBlock) || level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) { return hardness; }

    public FluidState m_60819_() { return fluid; }

    public SoundType m_60827_() { return sound; }

    public boolean m_155947_() { return false; }

    public boolean m_204336_(TagKey<Block> tag) { return tags.contains(tag); }

    @Override public String toString() { return block.toString(); }
}
