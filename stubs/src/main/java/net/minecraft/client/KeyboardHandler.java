// Stand-in for Minecraft: KeyboardHandler, where key and character events arrive (as GLFW would send them).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft f_90867_;

    public KeyboardHandler(Minecraft minecraft) {
        this.f_90867_ = minecraft;
    }

    /** action: 1 press, 2 repeat, 0 release. An open screen gets the key first; with none, key mappings do. */
    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        if (action == 0) InputConstants.HELD.remove(key);
        else InputConstants.HELD.add(key);
        Screen screen = f_90867_.f_91080_;
        if (screen != null) {
            boolean handled = action == 0 ? screen.m_7920_(key, scanCode, modifiers) : screen.m_7933_(key, scanCode, modifiers);
            if (handled) return;
        }
        if (f_90867_.f_91080_ == null) {
            InputConstants.Key k = InputConstants.m_84827_(key, scanCode);
            if (action == 0) {
                KeyMapping.m_90837_(k, false);
            } else {
                KeyMapping.m_90837_(k, true);
                KeyMapping.m_90835_(k);
            }
        }
    }

    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = f_90867_.f_91080_;
        if (screen != null && Character.isBmpCodePoint(codePoint)) screen.m_5534_((char) codePoint, modifiers);
    }
}
