// Stand-in for Minecraft: SoundInstance, one sound to play: what, and whether it loops.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation m_7904_();

    boolean m_7775_();
}
