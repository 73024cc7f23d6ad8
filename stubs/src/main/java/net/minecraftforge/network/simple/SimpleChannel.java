// Stand-in for Forge: SimpleChannel.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
