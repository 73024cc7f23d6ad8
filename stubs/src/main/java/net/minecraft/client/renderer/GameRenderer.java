// Stand-in for Minecraft: GameRenderer, sets up the camera and draws the open screen each frame.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Minecraft f_109059_;
    private final Camera f_109054_ = new Camera();
    private GuiGraphics lastGui;

    public GameRenderer(Minecraft minecraft) {
        this.f_109059_ = minecraft;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public Camera m_109153_() {
        return f_109054_;
    }

    /** What the crosshair points at: the nearest block within 4.5 blocks of the camera entity's eyes, or an entity
     *  (not a spectator, not the viewer) within 3 if nearer; the miss at reach when neither. */
    public void m_109087_(float partialTick) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_();
        if (viewer == null || mc.f_91073_ == null) return;
        Vec3 eye = viewer.m_146892_(), view = viewer.m_20252_(partialTick);
        HitResult block = mc.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(view.m_82490_(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double blockDist = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.m_82557_(block.m_82450_());
        Vec3 to = eye.m_82549_(view.m_82490_(3.0));
        EntityHitResult entity = ProjectileUtil.m_37304_(mc.f_91073_, viewer, eye, to,
                viewer.m_20191_().m_82369_(view.m_82490_(3.0)).m_82400_(1.0), e -> !e.m_5833_());
        mc.f_91077_ = entity != null && eye.m_82557_(entity.m_82450_()) < blockDist ? entity : block;
    }

    /** One frame: the camera follows the camera entity, then the open screen is drawn (no pixels). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_();
        if (renderLevel && mc.f_91073_ != null && viewer != null) {
            f_109054_.m_90575_(mc.f_91073_, viewer, !mc.f_91066_.m_92176_().m_90612_(),
                    mc.f_91066_.m_92176_().m_90613_(), partialTick);
        }
        if (mc.f_91080_ != null) {
            lastGui = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            mc.f_91080_.m_88315_(lastGui, (int) mc.f_91067_.m_91589_(), (int) mc.f_91067_.m_91594_(), partialTick);
            lastGui.m_280262_();
        }
    }

    /** What the last frame drew in the GUI, or null if no screen was open then. */
    public GuiGraphics lastGui() {
        return lastGui;
    }
}
