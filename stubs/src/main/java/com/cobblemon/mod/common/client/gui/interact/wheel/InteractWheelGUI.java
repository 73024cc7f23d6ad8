// Stand-in for Cobblemon: InteractWheelGUI (the interact wheel: four quadrant slots of options).
package com.cobblemon.mod.common.client.gui.interact.wheel;

import com.google.common.collect.Multimap;

import java.util.Collection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InteractWheelGUI extends Screen {
    private final Multimap<Orientation, InteractWheelOption> options;

    public InteractWheelGUI(Multimap<Orientation, InteractWheelOption> options, Component title) {
        super(title);
        this.options = options;
    }

    /** A left click presses the option in the wheel quadrant under the cursor. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean left = mouseX < f_96543_ / 2.0;
        Orientation at = mouseY < f_96544_ / 2.0
                ? (left ? Orientation.TOP_LEFT : Orientation.TOP_RIGHT)
                : (left ? Orientation.BOTTOM_LEFT : Orientation.BOTTOM_RIGHT);
        Collection<InteractWheelOption> slot = options.get(at);
        if (button != 0 || slot.isEmpty()) return false;
        slot.iterator().next().getOnPress().invoke();
        return true;
    }
}
