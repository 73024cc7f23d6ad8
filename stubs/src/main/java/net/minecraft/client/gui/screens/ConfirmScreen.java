// Stand-in for Minecraft: ConfirmScreen.
package net.minecraft.client.gui.screens;

public class ConfirmScreen extends Screen {
}
