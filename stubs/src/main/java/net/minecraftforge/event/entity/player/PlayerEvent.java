// Stand-in for Forge: PlayerEvent.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
}
