// Stand-in for Minecraft: ClientLevel, the client's copy of the world; it ticks its entities as the client sees them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7);

    /** The integrated server's level whose blocks this one shows (its chunks, sent at once in one process), or null. */
    private final Level world;

    public ClientLevel() {
        this(null);
    }

    public ClientLevel(Level world) {
        super(true);
        this.world = world;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return world != null ? world.m_8055_(pos) : super.m_8055_(pos); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return world != null ? world.m_7731_(pos, state, flags) : super.m_7731_(pos, state, flags);
    }

    /** Adds the entity under the given id, replacing whatever had that id. */
    public void m_104627_(int id, Entity entity) {
        Entity old = m_6815_(id);
        if (old != null) old.m_146870_();
        entity.m_20234_(id);
        m_7967_(entity);
    }

    public Iterable<Entity> m_104735_() {
        return m_6443_(Entity.class, EVERYWHERE, e -> true);
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : m_104735_()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** One client tick of the level's time. */
    public void m_104726_(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }

    public void m_104804_() {
        tickEntities(m_104735_());
    }
}
