// Stand-in for Minecraft: SoundInstance, one sound to play: what, and whether it loops.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation m_7904_();

    boolean m_7775_();

    float m_7769_();

    /** Whether the engine may start it at volume 0; others are skipped then. */
    default boolean m_7784_() {
        return false;
    }
}
