// Stand-in for Forge: EventPriority.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    ;
}
