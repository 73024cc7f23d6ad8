// Stand-in for Minecraft: ServerLevel, the server's level that ticks its entities and riders.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public Iterable<Entity> m_8583_() { return m_6443_(Entity.class, INFINITE, e -> true); }

    public Entity m_8791_(UUID id) {
        for (Entity e : m_6443_(Entity.class, INFINITE, e -> true)) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_6443_(Entity.class, INFINITE, e -> true)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    // Every player tracks every entity of its level: the newcomer is reported to the players, and a new player gets all others.
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        server.sendPairing(entity); // the spawn packet goes out before StartTracking, as ChunkMap pairs first
        for (ServerPlayer p : m_6907_()) {
            if (p != entity) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
            if (entity instanceof ServerPlayer self && p != self) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(self, p));
        }
        if (entity instanceof ServerPlayer self)
            for (Entity e : m_6443_(Entity.class, INFINITE, e -> !(e instanceof ServerPlayer)))
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(self, e));
        return true;
    }

    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new ShownParticle(options, x, y, z, count));
        // Returns the particle count; Minecraft returns how many players were sent the particles.
        return count;
    }

    /**
     * Only advances the game time and ticks a snapshot of the entities; Minecraft's tick also runs
     * weather, chunks, block ticks and entity tracking.
     */
    public void m_8793_(BooleanSupplier hasTime) {
        gameTime++;
        tickEntities(List.copyOf(entities.values()));
    }

    private static final net.minecraft.world.phys.AABB INFINITE = new net.minecraft.world.phys.AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7);
}
