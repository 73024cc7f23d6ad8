// Stand-in for Minecraft: NarratableEntry.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
