// Stand-in for Minecraft: TamableAnimal, with an owner and the sitting flags.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class TamableAnimal extends PathfinderMob {
    private UUID owner;
    private boolean orderedToSit, inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public UUID m_21805_() { return owner; }
    public void m_21816_(UUID owner) { this.owner = owner; }
    public boolean m_21827_() { return orderedToSit; }
    public void m_21837_(boolean sit) { orderedToSit = sit; }
    public boolean m_21825_() { return inSittingPose; }
    public void m_21839_(boolean sitting) { inSittingPose = sitting; }
}
