// Stand-in for Minecraft: LivingEntity, with health, effects, held items and the travel / ridden-travel step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20900_, f_20901_, f_20902_;
    protected boolean f_20899_;
    public int f_19802_;
    private float health = 20.0f, speed = 0.1f, walkSpeed;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }
    /**
     * Max health is a fixed 20 in this stub; Minecraft reads it from the entity's max-health
     * attribute.
     */
    public float m_21233_() { return 20.0f; }
    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }

    // Items
    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    // Effects
    public boolean m_7292_(MobEffectInstance effect) {
        // A weaker effect is refused and an equal or stronger one replaces the old outright here;
        // Minecraft merges the new instance into the old one.
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    // Damage
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || health <= 0) return false;
        // While more than 10 invulnerable ticks remain, every hit is refused here; Minecraft still
        // applies the part of a stronger hit above the last one.
        if (f_19802_ > 10) return false;
        f_19802_ = 20;
        f_19864_ = true;
        m_21153_(health - amount);
        // Death removes the entity at once here; Minecraft runs its death handling and removes it
        // after the death animation.
        if (health <= 0) m_142687_(RemovalReason.KILLED);
        return true;
    }
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        boolean riders = super.m_142535_(event.getDistance(), event.getDamageMultiplier(), source);
        // Unlike Minecraft, the Jump Boost reduction of the fall distance is not applied.
        int damage = (int) Math.ceil((event.getDistance() - 3.0f) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return riders;
    }
    /**
     * Knockback resistance does not scale the strength here, as it does in Minecraft.
     */
    public void m_147240_(double strength, double x, double z) {
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_();
        Vec3 k = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - k.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - k.f_82481_);
    }
    public boolean m_203441_(FluidState state) { return false; }

    // Ticking
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) if (!it.next().m_19552_(this, () -> {})) it.remove();
        int air = m_5842_() ? m_20146_() - 1 : Math.min(m_6062_(), m_20146_() + 4);
        if (air <= -20) {
            air = 0;
            m_6469_(m_269291_().m_269063_(), 2.0f);
        }
        m_20301_(air);
        m_8107_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        m_5632_(dx * dx + dz * dz > 0.0025 ? (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f : f_20883_);
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }
    // The body turns toward where the entity walks, never more than 50 degrees from where it looks.
    protected void m_5632_(float target) {
        f_20883_ += Mth.m_14177_(target - f_20883_) * 0.3f;
        float off = Mth.m_14177_(m_146908_() - f_20883_);
        if (Math.abs(off) > 50f) f_20883_ += off - Math.signum(off) * 50f;
    }
    public void m_8107_() {
        Vec3 input = new Vec3(f_20900_, f_20901_, f_20902_);
        if (m_6688_() instanceof Player rider && m_6084_()) travelRidden(rider, input);
        else m_7023_(input);
    }
    private void travelRidden(Player rider, Vec3 input) {
        Vec3 ridden = m_274312_(rider, input);
        m_274498_(rider, ridden);
        if (m_6109_()) {
            m_7910_(m_245547_(rider));
            m_7023_(ridden);
        } else {
            m_267651_(false);
            m_20256_(Vec3.f_82478_);
        }
    }
    protected Vec3 m_274312_(Player rider, Vec3 input) { return input; }
    protected void m_274498_(Player rider, Vec3 input) {}
    protected float m_245547_(Player rider) { return m_6113_(); }

    public void m_7023_(Vec3 input) {
        if (!m_6109_()) return;
        FluidState fluid = m_9236_().m_6425_(m_20183_());
        boolean water = m_20069_() && !m_203441_(fluid), lava = !water && m_20077_() && !m_203441_(fluid);
        double gravity = m_20184_().f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
        if (water || lava) {
            moveRelative(0.02f, input);
            m_6478_(MoverType.SELF, m_20184_());
            double drag = water ? 0.8 : 0.5;
            Vec3 v = m_20184_().m_82490_(drag);
            m_20334_(v.f_82479_, m_20068_() ? v.f_82480_ : v.f_82480_ - gravity / 16.0, v.f_82481_);
        } else {
            // Ground friction uses a fixed slipperiness of 0.6 here; Minecraft reads it from the
            // block underfoot.
            float friction = m_20096_() ? 0.6f * 0.91f : 0.91f;
            float moveSpeed = m_20096_() ? m_6113_() : (m_6688_() instanceof Player ? m_6113_() * 0.1f : 0.02f);
            moveRelative(moveSpeed, input);
            m_6478_(MoverType.SELF, m_20184_());
            Vec3 v = m_20184_();
            double dy = m_20068_() ? v.f_82480_ : v.f_82480_ - gravity;
            m_20334_(v.f_82479_ * friction, dy * 0.98, v.f_82481_ * friction);
        }
        m_267651_(false);
    }
    private void moveRelative(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
        m_20256_(m_20184_().m_82520_(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin));
    }
    public void m_267651_(boolean flying) {
        double dx = m_20185_() - f_19854_, dy = flying ? m_20186_() - f_19855_ : 0, dz = m_20189_() - f_19856_;
        walkSpeed += (Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0f, 1.0f) - walkSpeed) * 0.4f;
    }

    @Override
    public void m_8127_() {
        Entity old = m_20202_();
        super.m_8127_();
        if (old != null && old != m_20202_() && !m_9236_().f_46443_ && !m_213877_()) {
            Vec3 to = old.m_7688_(this);
            m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
    }
}
