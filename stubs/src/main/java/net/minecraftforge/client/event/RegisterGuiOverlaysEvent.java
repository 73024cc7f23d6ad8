// Stand-in for Forge: RegisterGuiOverlaysEvent.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent {
}
