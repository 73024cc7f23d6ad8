// Stand-in for Minecraft: TamableAnimal, with an owner and the sitting flags.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class TamableAnimal extends PathfinderMob {
    private UUID owner;
    private boolean orderedToSit, inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public UUID m_21805_() { return owner; }
    public void m_21837_(boolean sit) { orderedToSit = sit; }
    public void m_21839_(boolean sitting) { inSittingPose = sitting; }
}
