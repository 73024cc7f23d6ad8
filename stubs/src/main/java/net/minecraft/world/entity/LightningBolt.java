// Stand-in for Minecraft: LightningBolt, which lives two ticks and, unless visual only, sets living things nearby on fire.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!visualOnly && life == 2 && !m_9236_().f_46443_) {
            AABB box = new AABB(m_20185_() - 3, m_20186_() - 3, m_20189_() - 3, m_20185_() + 3, m_20186_() + 9, m_20189_() + 3);
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, Entity::m_6084_)) e.m_20254_(8);
        }
        if (--life < 0) m_146870_();
    }
}
