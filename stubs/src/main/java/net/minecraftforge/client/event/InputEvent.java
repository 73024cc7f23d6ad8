// Stand-in for Forge: InputEvent.
package net.minecraftforge.client.event;

public class InputEvent {
}
