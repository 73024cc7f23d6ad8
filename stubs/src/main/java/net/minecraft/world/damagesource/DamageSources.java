// Stand-in for Minecraft: DamageSources, the factory of common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_268989_() { return new DamageSource("fall", null, null); }
    public DamageSource m_269063_() { return new DamageSource("drown", null, null); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
}
