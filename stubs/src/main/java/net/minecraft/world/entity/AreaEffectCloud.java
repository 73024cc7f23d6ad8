// Stand-in for Minecraft: AreaEffectCloud, a shrinking cloud that applies its effects to living things inside.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0f, radiusPerTick;
    private int duration = 600, waitTime = 20, color = -1;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        m_20242_(true);
    }
    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.f_20476_, level);
        m_6034_(x, y, z);
    }

    public void m_19718_(LivingEntity owner) { this.owner = owner; }
    public void m_19712_(float radius) { this.radius = radius; }
    public float m_19743_() { return radius; }
    public void m_19738_(float perTick) { radiusPerTick = perTick; }
    public void m_19734_(int duration) { this.duration = duration; }
    public int m_19748_() { return duration; }
    public void m_19740_(int waitTime) { this.waitTime = waitTime; }
    public void m_19714_(int color) { this.color = color; }
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration) {
            m_146870_();
            return;
        }
        if (f_19797_ < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5f) {
            m_146870_();
            return;
        }
        // Unlike the game, there is no per-target reapplication delay, no shrink on use and no
        // isAffectedByPotions check, so each living thing in range is dosed every fifth tick.
        if (f_19797_ % 5 != 0) return;
        AABB box = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius, m_20185_() + radius, m_20186_() + 0.5, m_20189_() + radius);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, Entity::m_6084_)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance i : effects)
                e.m_7292_(new MobEffectInstance(i.m_19544_(), i.m_19557_() / 4, i.m_19564_(), i.m_19571_(), i.m_19572_(), i.m_19575_()));
        }
    }
}
