// Stand-in for Minecraft: FluidState, a source block of water or lava, or no fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    private final TagKey<Fluid> kind;

    /** kind null is the empty fluid; any other is a full source (amount 8 of 9). */
    public FluidState(TagKey<Fluid> kind) { this.kind = kind; }

    public boolean m_76178_() { return kind == null; }

    public boolean m_205070_(TagKey<Fluid> tag) { return kind != null && kind == tag; }

    public float m_76182_() { return kind == null ? 0.0F : 8 / 9.0F; }

    /** A fluid with the same fluid above it fills its block. */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        return kind != null && level.m_6425_(pos.m_7494_()).m_205070_(kind) ? 1.0F : m_76182_();
    }
}
