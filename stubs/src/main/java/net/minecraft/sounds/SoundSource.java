// Stand-in for Minecraft: SoundSource, the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL, PLAYERS
}
