// Stand-in for Minecraft: Tooltip, the message shown over a widget.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /**
     * Wraps at 170 like the game, but through this stub's Font with fixed 6 px glyphs and 4 px
     * spaces, so line breaks can differ.
     */
    public List<FormattedCharSequence> m_257408_(Minecraft minecraft) {
        return minecraft.f_91062_.m_92923_(message, 170);
    }
}
