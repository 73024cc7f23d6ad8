// Stand-in for Minecraft: PathNavigation, walking its mob straight toward the path's target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public Path m_26570_() { return f_26496_; }
    public void m_26573_() {
        f_26496_ = null;
        f_26494_.f_20902_ = 0;
    }

    /**
     * Heads straight for the path's target with no pathfinding around obstacles; Minecraft follows
     * the path's nodes one by one.
     */
    public void m_7638_() {
        if (f_26496_ == null) return;
        BlockPos t = f_26496_.m_77406_();
        double dx = t.m_123341_() + 0.5 - f_26494_.m_20185_(), dz = t.m_123343_() + 0.5 - f_26494_.m_20189_();
        if (dx * dx + dz * dz < 0.25) {
            m_26573_();
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        f_26494_.m_146922_(yaw);
        f_26494_.f_20883_ = yaw;
        f_26494_.m_7910_((float) speed * 0.25f);
        f_26494_.f_20902_ = 1.0f;
    }
}
