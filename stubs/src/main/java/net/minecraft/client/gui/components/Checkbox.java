// Stand-in for Minecraft: Checkbox.
package net.minecraft.client.gui.components;

public class Checkbox extends AbstractWidget {
}
