// Stand-in for Minecraft: BlockGetter, read access to blocks, with the ray cast over them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    /** Walks the blocks the segment crosses (3D DDA) and returns the first block or fluid box it enters. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.f_82479_, x, dx), ty = boundary(from.f_82480_, y, dy), tz = boundary(from.f_82481_, z, dz);
        double ux = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), uy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy),
                uz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        // A zero-length segment still tests the block it starts in here, whereas Minecraft returns
        // a miss at once when both ends are equal.
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = ctx.hitIn(this, pos, from, to);
            if (hit != null) return hit;
            if (Math.min(tx, Math.min(ty, tz)) > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += ux; }
            else if (ty <= tz) { y += sy; ty += uy; }
            else { z += sz; tz += uz; }
        }
        return BlockHitResult.m_82426_(to, ClipContext.face(from.m_82546_(to)), BlockPos.m_274446_(to));
    }

    private static double boundary(double p, int cell, double d) {
        return d > 0 ? (cell + 1 - p) / d : d < 0 ? (cell - p) / d : Double.MAX_VALUE;
    }
}
