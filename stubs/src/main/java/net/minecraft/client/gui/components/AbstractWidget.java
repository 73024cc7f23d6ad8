// Stand-in for Minecraft: AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public class AbstractWidget implements GuiEventListener, NarratableEntry {
}
