// Stand-in for Minecraft: Block; each stand-in block has one state (no block properties).
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final String id;
    private final BlockState defaultState;

    /** solid: a full-cube collision box that blocks motion; hardness -1 is unbreakable. */
    public Block(String id, boolean solid, float hardness, SoundType sound, FluidState fluid, Set<TagKey<Block>> tags) {
        this.id = id;
        this.defaultState = new BlockState(this, solid, hardness, sound, fluid, tags);
    }

    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() { return "Block{minecraft:" + id + "}"; }
}
