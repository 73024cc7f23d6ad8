// Stand-in for Minecraft: AbstractTickableSoundInstance.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance {
}
