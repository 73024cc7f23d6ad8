// Stand-in for Forge: RenderPlayerEvent.
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
}
