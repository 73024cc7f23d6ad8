// Stand-in for Minecraft: GameRenderer, sets up the camera and draws the open screen each frame.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;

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
