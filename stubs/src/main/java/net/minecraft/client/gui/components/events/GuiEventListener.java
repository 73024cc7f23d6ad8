// Stand-in for Minecraft: GuiEventListener.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
