// Stand-in for Minecraft: Entity, with position, rotation, velocity, riding and a simple block collision.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;

public class Entity extends net.minecraftforge.common.capabilities.CapabilityProvider<Entity> implements net.minecraft.commands.CommandSource {
    @FunctionalInterface
    public interface MoveFunction { void m_20372_(Entity entity, double x, double y, double z); }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    protected float width, height;
    public float f_19859_, f_19860_;
    public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
    public boolean f_19862_, f_19863_, f_19864_, f_19812_;
    public float f_19789_;
    public int f_19797_;
    private boolean onGround, noGravity, shiftKeyDown, sprinting, removed;
    private int airSupply = 300, remainingFireTicks;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type == null ? 0.6f : type.width;
        this.height = type == null ? 1.8f : type.height;
        // Forge's Entity posts an EntityConstructing event before gathering capabilities; none is
        // posted here.
        gatherCapabilities();
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return new DamageSources(); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Position and rotation
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20227_(double scale) { return position.f_82480_ + height * scale; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_()); }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
    }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * Pitch is clamped to -90..90 on every set here; the game's setter does not clamp, only its
     * turning code does.
     */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public void m_19884_(double dYaw, double dPitch) {
        m_146926_(xRot + (float) dPitch * 0.15f);
        m_146922_(yRot + (float) dYaw * 0.15f);
        // Unlike the game, the previous pitch is not clamped and the vehicle is not told of the
        // turn.
        f_19860_ += (float) dPitch * 0.15f;
        f_19859_ += (float) dYaw * 0.15f;
    }
    public Vec3 m_20154_() { return m_20252_(1.0f); }
    /**
     * The partial tick is ignored: the current angles are used, not a blend of the previous and
     * current ones as in the game.
     */
    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(xRot, yRot); }
    public float m_20192_() { return height * 0.85f; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_()); }
    public float m_20205_() { return width; }
    public float m_20206_() { return height; }
    public AABB m_20191_() {
        double w = width / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + height, m_20189_() + w);
    }
    public double m_20280_(Entity other) { return position.m_82557_(other.position); }

    // Motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    // A mount steered by a player is simulated where that player is local (the client sends the server its moves).
    public boolean m_6109_() {
        if (m_6688_() instanceof net.minecraft.world.entity.player.Player p) return p.m_7578_();
        return level != null && !level.f_46443_;
    }

    /**
     * Unlike the game, every non-empty block shape collides as a full cube, MoverType is ignored
     * and there is no step-up.
     */
    public void m_6478_(MoverType type, Vec3 movement) {
        AABB box = m_20191_();
        double dx = movement.f_82479_, dy = movement.f_82480_, dz = movement.f_82481_;
        List<AABB> blocks = collisionBoxes(box.m_82369_(movement));
        for (AABB b : blocks) dy = clip(b, box, 1, dy);
        box = shift(box, 0, dy, 0);
        for (AABB b : blocks) dx = clip(b, box, 0, dx);
        box = shift(box, dx, 0, 0);
        for (AABB b : blocks) dz = clip(b, box, 2, dz);
        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        boolean xHit = dx != movement.f_82479_, zHit = dz != movement.f_82481_;
        f_19862_ = xHit || zHit;
        f_19863_ = dy != movement.f_82480_;
        onGround = f_19863_ && movement.f_82480_ < 0;
        if (onGround) {
            if (f_19789_ > 0) m_142535_(f_19789_, 1.0f, m_269291_().m_268989_());
            f_19789_ = 0;
        } else if (dy < 0) {
            f_19789_ -= (float) dy;
        }
        if (f_19862_ || f_19863_) {
            m_20334_(xHit ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, zHit ? 0 : deltaMovement.f_82481_);
        }
    }

    private static AABB shift(AABB b, double x, double y, double z) {
        return new AABB(b.f_82288_ + x, b.f_82289_ + y, b.f_82290_ + z, b.f_82291_ + x, b.f_82292_ + y, b.f_82293_ + z);
    }

    private static double min(AABB b, int axis) { return axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_; }

    // How far the moving box may travel along one axis before it enters the block box.
    private static double clip(AABB block, AABB box, int axis, double d) {
        for (int a = 0; a < 3; a++) {
            if (a != axis && (max(box, a) <= min(block, a) + 1.0E-7 || min(box, a) >= max(block, a) - 1.0E-7)) return d;
        }
        if (d > 0 && max(box, axis) <= min(block, axis) + 1.0E-7) return Math.min(d, min(block, axis) - max(box, axis));
        if (d < 0 && min(box, axis) >= max(block, axis) - 1.0E-7) return Math.max(d, max(block, axis) - min(box, axis));
        return d;
    }

    // Full-cube boxes of every colliding block the swept box touches; fluids this entity stands on count as half blocks.
    private List<AABB> collisionBoxes(AABB swept) {
        List<AABB> out = new ArrayList<>();
        if (level == null) return out;
        for (int x = (int) Math.floor(swept.f_82288_); x < Math.ceil(swept.f_82291_); x++)
            for (int y = (int) Math.floor(swept.f_82289_) - 1; y < Math.ceil(swept.f_82292_); y++)
                for (int z = (int) Math.floor(swept.f_82290_); z < Math.ceil(swept.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                        out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                        continue;
                    }
                    FluidState fluid = level.m_6425_(pos);
                    if (!fluid.m_76178_() && m_20186_() >= y + 0.5 - 1.0E-7 && this instanceof LivingEntity l && l.m_203441_(fluid)
                            && level.m_6425_(pos.m_7494_()).m_76178_()) {
                        out.add(new AABB(x, y, z, x + 1, y + 0.5, z + 1));
                    }
                }
        return out;
    }

    // Fluids
    private boolean touches(TagKey<Fluid> tag, AABB box) {
        if (level == null) return false;
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (level.m_6425_(new BlockPos(x, y, z)).m_205070_(tag)) return true;
        return false;
    }
    /**
     * Checked live on each call, where the game returns a flag refreshed once per tick.
     */
    public boolean m_20069_() { return touches(FluidTags.f_13131_, m_20191_().m_82406_(0.001)); }
    /**
     * Water only here; the game also counts rain and bubble columns.
     */
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_20077_() { return touches(FluidTags.f_13132_, m_20191_().m_82406_(0.001)); }
    public boolean m_5842_() {
        Vec3 eye = m_146892_();
        return level != null && level.m_6425_(BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_)).m_205070_(FluidTags.f_13131_);
    }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    // Lifecycle
    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_(); f_19855_ = f_19791_ = m_20186_(); f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_8119_() { m_6075_(); }
    /**
     * Unlike the game's base tick, there is no fire damage or fluid, lava, void or portal
     * handling.
     */
    public void m_6075_() {
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    /**
     * The reason is not stored, and the vehicle is left for every reason; the game leaves it only
     * for destroying reasons, not UNLOADED_WITH_PLAYER.
     */
    public void m_142687_(RemovalReason reason) {
        removed = true;
        m_20153_();
        m_8127_();
        // The level's listeners learn the entity left it, on either side.
        if (level != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_5833_() { return false; }
    protected int m_8088_() { return 0; }
    public boolean m_20310_(int level) { return m_8088_() >= level; }
    @Override public void m_213846_(net.minecraft.network.chat.Component message) {}
    public net.minecraft.commands.CommandSourceStack m_20203_() { return new net.minecraft.commands.CommandSourceStack(this, position, m_8088_(), this); }
    /**
     * There is no silent flag here, so the sound is always sent to the level, unlike the game,
     * which skips silent entities.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (level != null) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // Damage
    public boolean m_6673_(DamageSource source) { return removed; }
    /**
     * Only removal makes the entity invulnerable here; the game also honours its invulnerable flag
     * and fire immunity against fire damage.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6673_(source)) f_19864_ = true;
        return false;
    }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        for (Entity p : passengers) p.m_142535_(distance, multiplier, source);
        return false;
    }

    // Riding
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_20202_() { return vehicle; }
    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public LivingEntity m_6688_() { return null; }
    public double m_6048_() { return height * 0.75; }
    public double m_6049_() { return 0.0; }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(m_20185_(), m_20191_().f_82292_, m_20189_()); }
    public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction f) {
        if (m_20363_(passenger)) f.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) if (e.vehicle == this) return false;
        // There is no canRide check here, so unlike the game, sneaking or a boarding cooldown
        // never blocks an unforced mount.
        if (!force && !vehicle.m_7310_(this)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (m_20159_()) m_8127_();
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }
    protected void m_20348_(Entity passenger) {
        if (passenger.vehicle != this) throw new IllegalStateException("Use startRiding instead");
        boolean first = level != null && !level.f_46443_ && passenger instanceof net.minecraft.world.entity.player.Player
                && !(passengers.isEmpty() ? false : passengers.get(0) instanceof net.minecraft.world.entity.player.Player);
        passengers.add(first ? 0 : passengers.size(), passenger);
    }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public void m_8127_() { m_6038_(); }
    public void m_6038_() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) return;
        vehicle = null;
        old.m_20351_(this);
    }
    public void m_20153_() {
        for (int i = passengers.size() - 1; i >= 0; i--) passengers.get(i).m_8127_();
    }

    // Saving
    public CompoundTag m_20240_(CompoundTag tag) {
        // Unlike the game, position, motion, rotation, air, fire and the other base fields are not
        // written.
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    protected void m_7380_(CompoundTag tag) {}

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER }
}
