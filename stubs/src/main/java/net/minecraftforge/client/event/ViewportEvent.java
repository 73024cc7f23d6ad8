// Stand-in for Forge: ViewportEvent.
package net.minecraftforge.client.event;

public class ViewportEvent {
}
