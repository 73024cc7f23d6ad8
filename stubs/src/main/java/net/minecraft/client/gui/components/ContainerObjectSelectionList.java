// Stand-in for Minecraft: ContainerObjectSelectionList.
package net.minecraft.client.gui.components;

public class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> {
}
