// Stand-in for Forge: AttachCapabilitiesEvent.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> {
}
