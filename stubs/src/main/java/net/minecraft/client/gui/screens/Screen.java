// Stand-in for Minecraft: Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.events.GuiEventListener;

public class Screen implements GuiEventListener {
}
