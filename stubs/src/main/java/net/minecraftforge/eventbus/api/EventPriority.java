// Stand-in for Forge: EventPriority, listener order from first (HIGHEST) to last (LOWEST).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
