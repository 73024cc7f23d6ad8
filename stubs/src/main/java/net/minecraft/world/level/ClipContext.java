// Stand-in for Minecraft: ClipContext, a ray cast's segment and what it may hit.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** The nearer of the block's shape and (if picked) its fluid's box that the segment enters, or null. */
    BlockHitResult hitIn(BlockGetter level, BlockPos pos, Vec3 a, Vec3 b) {
        Vec3 at = new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // The shape ignores the context's Block choice and entity here, while Minecraft picks the
        // collider or outline shape from them.
        VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
        FluidState fs = level.m_6425_(pos);
        // Only the shape's overall bounds are tested here, so a hollow or L-shaped block is hit as
        // a full box; Minecraft clips against the shape itself.
        AABB solid = shape.m_83281_() ? null : shape.m_83215_().m_82383_(at);
        AABB wet = fluid.picks(fs) ? new AABB(0, 0, 0, 1, fs.m_76155_(level, pos), 1).m_82383_(at) : null;
        BlockHitResult best = null;
        for (AABB box : new AABB[]{solid, wet}) {
            if (box == null) continue;
            // As the host's shapes do, a ray that starts inside a box hits it at its start.
            if (box.m_82390_(a)) return new BlockHitResult(a, face(a.m_82546_(b)), pos, true);
            Vec3 p = box.m_82371_(a, b).orElse(null);
            if (p != null && (best == null || a.m_82557_(p) < a.m_82557_(best.m_82450_())))
                best = new BlockHitResult(p, faceOf(box, p), pos, false);
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 p) {
        double e = 1.0E-7;
        if (Math.abs(p.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(p.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(p.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(p.f_82480_ - box.f_82292_) < e) return Direction.UP;
        return Math.abs(p.f_82481_ - box.f_82290_) < e ? Direction.NORTH : Direction.SOUTH;
    }

    /** The direction nearest to v. */
    static Direction face(Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) return v.f_82479_ < 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return v.f_82480_ < 0 ? Direction.DOWN : Direction.UP;
        return v.f_82481_ < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid {
        NONE, WATER;

        boolean picks(FluidState s) {
            return this == WATER ? s.m_205070_(FluidTags.f_13131_) : this != NONE && !s.m_76178_();
        }
    }
}
