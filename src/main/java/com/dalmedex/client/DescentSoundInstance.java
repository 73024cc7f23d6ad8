package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Suono continuo della discesa: parte quando il mount in volo scende e sfuma
 * quando smette. Segue la posizione del mount nel mondo.
 */
public class DescentSoundInstance extends AbstractTickableSoundInstance {

    /**
     * One shared loop. When it is stopped, clientTick sees that and creates a fresh instance the
     * next time descent starts.
     */
    private static DescentSoundInstance active;

    private final PokemonEntity mount;
    private float fade;
    private boolean fadingOut;

    /**
     * Starts silent at the mount's position. m_7788_ raises the volume through the fade.
     */
    private DescentSoundInstance(PokemonEntity mount) {
        super(PRSounds.FLY_DESCEND.get(), SoundSource.NEUTRAL, mount.m_9236_().m_213780_());
        this.mount = mount;
        this.f_119578_ = true;   // looping
        this.f_119579_ = 0;      // nessun delay ripetizione
        this.f_119573_ = 0.0f;
        this.f_119574_ = 1.0f;
        this.f_119575_ = mount.m_20185_();
        this.f_119576_ = mount.m_20186_();
        this.f_119577_ = mount.m_20189_();
    }

    /** Queued at volume 0, so the engine must be allowed to start it silent. */
    @Override
    public boolean m_7784_() {
        return true;
    }

    /** Chiamato ogni tick client: avvia/ferma il loop in base alla discesa. */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean shouldPlay = false;
        PokemonEntity mount = null;

        if (player != null && player.m_20202_() instanceof PokemonEntity pe) {
            FlightData d = FlightDataProvider.getOrNull(pe);
            if (d != null && d.mounted && d.flying) {
                // A downward speed below -0.08 per tick counts as descending even without the
                // descend flag.
                boolean falling = pe.m_20184_().f_82480_ < -0.08;
                shouldPlay = d.goingDown || falling;
                mount = pe;
            }
        }

        if (shouldPlay) {
            // A stopped sound cannot be restarted, so a new instance is queued. A still-playing
            // one just cancels its pending fade-out.
            if (active == null || active.m_7801_()) {
                active = new DescentSoundInstance(mount);
                mc.m_91106_().m_120367_(active);
            } else {
                active.fadingOut = false;
            }
        } else if (active != null) {
            active.fadingOut = true;
        }
    }

    /** Stop immediato (smonto del mount). */
    public static void stopNow() {
        if (active != null) {
            active.m_119609_();
            active = null;
        }
    }

    @Override
    public void m_7788_() {
        // Stops if the mount is gone or the local player no longer rides it. The static reference
        // stays until clientTick replaces it.
        if (mount == null || mount.m_213877_()) {
            m_119609_();
            return;
        }
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || p.m_20202_() != mount) {
            m_119609_();
            return;
        }
        f_119575_ = mount.m_20185_();
        f_119576_ = mount.m_20186_();
        f_119577_ = mount.m_20189_();

        // Fade di uscita morbido: porta gain a 0 e ferma quando inaudibile.
        float target = fadingOut ? 0.0f : 1.0f;
        // Moves fade 18% of the way to the target each tick. Fading from 1 drops below 0.02 after
        // about 20 ticks.
        fade = Mth.m_14179_(0.18f, fade, target);
        if (fadingOut && fade < 0.02f) {
            m_119609_();
            if (active == this) active = null;
            return;
        }

        // Discesa sempre udibile (anche lenta); pitch/volume salgono con lo slancio.
        double fall = Math.max(0.0, -mount.m_20184_().f_82480_);
        // Fall speed from 0 to 0.35 blocks per tick maps to a factor of 0.25 to 1. For example,
        // 0.175 gives 0.5, which means volume 0.425 times fade and pitch 1.025.
        float speedFactor = (float) Mth.m_14008_(fall / 0.35, 0.25, 1.0);
        f_119573_ = (0.85f * fade) * speedFactor;
        f_119574_ = 0.9f + speedFactor * 0.25f;
    }
}
