// Stand-in for Minecraft: SoundManager, keeps the playing sounds, ticks the tickable ones and drops stopped ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Every sound ever started, oldest first. */
    public final List<SoundInstance> played = new ArrayList<>();

    /** Starts a sound; as the host's engine, one queued at volume 0 that may not start silent is skipped. */
    public void m_120367_(SoundInstance sound) {
        if (sound.m_7769_() <= 0.0F && !sound.m_7784_()) return;
        playing.add(sound);
        played.add(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds update themselves; stopped ones, and finished one-shots, end. */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t && !t.m_7801_()) t.m_7788_();
            boolean stopped = s instanceof TickableSoundInstance t ? t.m_7801_() : !s.m_7775_();
            if (stopped) playing.remove(s);
        }
    }
}
