// Stand-in for Minecraft: SoundInstance, one sound to play: what, where, how loud.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    boolean m_7775_();

    float m_7769_();

    float m_7783_();
}
