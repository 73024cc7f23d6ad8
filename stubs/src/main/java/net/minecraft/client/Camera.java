// Stand-in for Minecraft: Camera, placed each frame at the viewer's eye (or 4 blocks behind it when detached).
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.util.Mth;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private boolean f_90549_;
    private BlockGetter f_90550_;
    private Entity f_90551_;
    private Vec3 f_90552_ = Vec3.f_82478_;
    private final Vector3f f_90554_ = new Vector3f(0, 0, 1);
    private final Vector3f f_90555_ = new Vector3f(0, 1, 0);
    private final Vector3f f_90556_ = new Vector3f(1, 0, 0);
    private float f_90557_;
    private float f_90558_;
    private final Quaternionf f_90559_ = new Quaternionf();
    private boolean f_90560_;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.f_90549_ = true;
        this.f_90550_ = level;
        this.f_90551_ = entity;
        this.f_90560_ = detached;
        m_90572_(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()),
                Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()));
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        if (detached) {
            if (thirdPersonReverse) m_90572_(f_90558_ + 180.0F, -f_90557_);
            // The camera always goes back the full 4 blocks. Minecraft shortens that distance with
            // a ray cast so the camera stops before blocks.
            m_90568_(-4.0, 0.0, 0.0);
        }
    }

    protected void m_90568_(double forwards, double up, double left) {
        double dx = f_90554_.x() * forwards + f_90555_.x() * up + f_90556_.x() * left;
        double dy = f_90554_.y() * forwards + f_90555_.y() * up + f_90556_.y() * left;
        double dz = f_90554_.z() * forwards + f_90555_.z() * up + f_90556_.z() * left;
        m_90581_(new Vec3(f_90552_.f_82479_ + dx, f_90552_.f_82480_ + dy, f_90552_.f_82481_ + dz));
    }

    protected void m_90572_(float yRot, float xRot) {
        this.f_90557_ = xRot;
        this.f_90558_ = yRot;
        f_90559_.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        f_90554_.set(0, 0, 1).rotate(f_90559_);
        f_90555_.set(0, 1, 0).rotate(f_90559_);
        f_90556_.set(1, 0, 0).rotate(f_90559_);
    }

    protected void m_90584_(double x, double y, double z) {
        m_90581_(new Vec3(x, y, z));
    }

    protected void m_90581_(Vec3 pos) {
        this.f_90552_ = pos;
    }

    public Entity m_90592_() {
        return f_90551_;
    }

    public float m_90589_() {
        return f_90557_;
    }

    public float m_90590_() {
        return f_90558_;
    }

    /** Forge's: the angles a ComputeCameraAngles listener chose. */
    public void setAnglesInternal(float yaw, float pitch) {
        m_90572_(yaw, pitch);
    }

    public Vec3 m_90583_() {
        return f_90552_;
    }

    public boolean m_90594_() {
        return f_90560_;
    }

    /**
     * Only the fluid in the camera's block is checked. Minecraft also compares the camera's height
     * with the fluid's surface, and it reports powder snow.
     */
    public FogType m_167685_() {
        if (!f_90549_ || f_90550_ == null) return FogType.NONE;
        FluidState fluid = f_90550_.m_6425_(BlockPos.m_274446_(f_90552_));
        if (fluid.m_205070_(FluidTags.f_13131_)) return FogType.WATER;
        return fluid.m_205070_(FluidTags.f_13132_) ? FogType.LAVA : FogType.NONE;
    }
}
