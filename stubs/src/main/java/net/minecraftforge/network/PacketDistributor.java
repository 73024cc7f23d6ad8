// Stand-in for Forge: PacketDistributor.
package net.minecraftforge.network;

public class PacketDistributor {
}
