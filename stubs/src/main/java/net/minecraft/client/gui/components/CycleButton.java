// Stand-in for Minecraft: CycleButton.
package net.minecraft.client.gui.components;

public class CycleButton<T> extends AbstractWidget {
}
