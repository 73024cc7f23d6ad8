// Stand-in for Forge: EntityMountEvent.
package net.minecraftforge.event.entity;

public class EntityMountEvent {
}
