// Stand-in for Forge: LivingFallEvent.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
