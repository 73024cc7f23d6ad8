// Stand-in for Minecraft: AbstractButton, a widget pressed by click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            // No click sound plays here, unlike Minecraft, which plays one before the press.
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        // A flat grey fill stands where Minecraft draws its button texture.
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, !f_93623_ ? 0xFF303030 : f_93622_ ? 0xFF7F7F7F : 0xFF5F5F5F);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
