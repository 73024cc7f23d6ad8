// Stand-in for Forge: FMLLoadCompleteEvent.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent {
}
