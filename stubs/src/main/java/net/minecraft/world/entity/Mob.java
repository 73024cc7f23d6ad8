// Stand-in for Minecraft: Mob, with a navigation and a target.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    protected PathNavigation f_21344_;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21344_ = new PathNavigation(this, level);
    }

    public PathNavigation m_21573_() { return f_21344_; }
    public void m_6710_(LivingEntity target) { this.target = target; }

    // A mob's body is turned by its navigation or its rider, not by the living entity's head turn.
    @Override
    protected void m_5632_(float target) {}

    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_ && m_6688_() == null) f_21344_.m_7638_();
        super.m_8107_();
    }
}
