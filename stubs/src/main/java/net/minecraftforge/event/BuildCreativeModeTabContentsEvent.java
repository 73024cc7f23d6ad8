// Stand-in for Forge: BuildCreativeModeTabContentsEvent.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
