// Stand-in for Minecraft: Level, a world of blocks (a map; air elsewhere) and entities, keeping the sounds and particles played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(ResourceKey.<Level>m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** Advanced by the subclass's tick, as the host's level data is. */
    protected long gameTime;
    /** Entities by id, in the order they were added; subclasses tick them. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    /** A flat world's floor: every column is stone up to this height unless a block was set there (none by default). */
    private int floorY = Integer.MIN_VALUE;
    /** What was played and shown in this level, oldest first. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<ShownParticle> particles = new ArrayList<>();

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}

    public record ShownParticle(ParticleOptions options, double x, double y, double z, int count) {}

    protected Level(boolean clientSide) { f_46443_ = clientSide; }

    public boolean m_5776_() { return f_46443_; }

    /**
     * This is always the overworld key, whatever the level; the host returns the level's own
     * dimension.
     */
    public ResourceKey<Level> m_46472_() { return f_46428_; }

    public long m_46467_() { return gameTime; }

    public RandomSource m_213780_() { return f_46441_; }

    public GameRules m_46469_() { return gameRules; }

    public WorldBorder m_6857_() { return worldBorder; }

    /**
     * The build height is fixed at -64 up to 320, while the host reads both limits from the
     * dimension type.
     */
    @Override public int m_141937_() { return -64; }

    @Override public int m_151558_() { return 320; }

    // ---- blocks ----

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(pos);
        return set != null ? set : (pos.m_123342_() <= floorY ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    public void setFlatFloor(int y) { floorY = y; }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * Flags are ignored, so there are no neighbour updates or client sync, and it returns true
     * even when the state is unchanged, where the host returns false.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        if (state.m_60795_() && pos.m_123342_() > floorY) blocks.remove(pos); else blocks.put(pos.m_7949_(), state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** Breaks the block into air; the stand-in has no loot, so nothing drops. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        // drop and breaker are ignored and no block-break level event is raised, unlike the host.
        return !m_8055_(pos).m_60795_() && m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : m_8055_(pos), 3);
    }

    /** Every chunk of a stand-in level is loaded, within the build height. */
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }

    public boolean m_46749_(BlockPos pos) { return true; }

    public LevelChunk m_6325_(int x, int z) { return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), k -> new LevelChunk()); }

    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) { return m_6325_(x, z); }

    /** One above the highest block of the column that the heightmap type counts; the floor when none. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }

    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
    }

    /** True when no solid block box overlaps box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only block boxes are checked; the host also fails on colliding entities and on the world
        // border.
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++)
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++)
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
                    if (!shape.m_83281_() && shape.m_83215_().m_82383_(new Vec3(x, y, z)).m_82381_(box)) return false;
                }
        return true;
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        if (byUuid.containsKey(entity.m_20148_())) return false;
        entities.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** Drops entities that were removed since the last look. */
    private void purge() {
        entities.values().removeIf(e -> {
            if (e.m_213877_()) byUuid.remove(e.m_20148_());
            return e.m_213877_();
        });
    }

    public Entity m_6815_(int id) { purge(); return entities.get(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        purge();
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<? extends Player> m_6907_() {
        purge();
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_46003_(UUID id) { purge(); return byUuid.get(id) instanceof Player p ? p : null; }

    // ---- sounds and particles ----

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound is recorded whoever except is, while the host uses except to choose which
        // players hear it.
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /**
     * The sound is recorded on either side and delay is ignored; the host's Level does nothing
     * here, and only the client level plays it.
     */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delay) {
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    /**
     * The particle is recorded with count 1 and its speed dropped; the host's Level does nothing
     * here and leaves particles to the client level.
     */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new ShownParticle(options, x, y, z, 1));
    }

    /** Ticks every entity that rides nothing, then its passengers through their ride tick, as both sides do. */
    protected static void tickEntities(Iterable<Entity> all) {
        for (Entity e : all) {
            if (e.m_213877_() || e.m_20159_()) continue;
            e.m_146867_();
            e.f_19797_++;
            e.m_8119_();
            for (Entity p : e.m_20197_()) tickPassenger(e, p);
        }
    }

    private static void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
            passenger.m_8127_();
            return;
        }
        passenger.m_146867_();
        passenger.f_19797_++;
        passenger.m_6083_();
        for (Entity p : passenger.m_20197_()) tickPassenger(passenger, p);
    }
}
