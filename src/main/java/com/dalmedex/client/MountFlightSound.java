package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.sound.MountSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Sonido de vuelo por clips para monturas sin sonido continuo: reproduce el
 * clip de vuelo cada 9–26 ticks según la velocidad, con volumen y tono que
 * dependen de la velocidad y el tamaño de la montura. No suena mientras se
 * acelera, se planea, o si el sonido es continuo (eso lo lleva
 * {@link MountAmbientSoundInstance}).
 */
public final class MountFlightSound {

    private static final int SLOW_INTERVAL = 26;   // crucero
    private static final int FAST_INTERVAL = 9;    // a velocidad de sprint

    /** Ticks hasta el próximo clip. */
    private static int cooldown = 0;

    private MountFlightSound() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) {
            // Reset so the first clip plays on the first eligible tick after mounting or taking
            // off.
            cooldown = 0;
            return;
        }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted || (!data.flying && !data.takeoff)) {
            cooldown = 0;
            return;
        }
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        // Cooldown is left untouched while muted.
        if (cfg.flightSoundVolume <= 0) {
            // Volumen 0 = silenciado.
            return;
        }
        // El sonido continuo lo maneja MountAmbientSoundInstance.
        if (MountSounds.isContinuous(cfg)) {
            return;
        }
        // Acelerando: no hay clips; al soltar, el siguiente suena de inmediato.
        if (data.accelerating) {
            cooldown = 0;
            return;
        }
        // Planeando: tampoco hay clips.
        if (MountAmbientSoundInstance.isGliding(pokemon, data, cfg)) {
            cooldown = 0;
            return;
        }
        // From 0 this becomes -1 and a clip plays now.
        if (--cooldown > 0) {
            return;
        }
        double dx = pokemon.m_20185_() - pokemon.f_19790_;
        double dy = pokemon.m_20186_() - pokemon.f_19791_;
        double dz = pokemon.m_20189_() - pokemon.f_19792_;
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Fraction 1 means at or above sprintSpeed, which is floored at 0.05 against division by
        // zero.
        float fraction = (float) net.minecraft.util.Mth.m_14008_(speed / Math.max(0.05, cfg.sprintSpeed), 0.0, 1.0);
        // Intervalo según la velocidad: 26 ticks en crucero → 9 a velocidad de sprint.
        // Example: fraction 0.5 gives round(17.5) = 18 ticks.
        cooldown = Math.round(net.minecraft.util.Mth.m_14179_(fraction, SLOW_INTERVAL, FAST_INTERVAL));
        // Volume goes from 0.35 to 0.8 of the configured volume.
        float volume = (float) cfg.flightSoundVolume * (0.35f + 0.45f * fraction);
        // Monturas más anchas suenan más graves (tono entre 0.7 y 1.2).
        float sizePitch = Mth.m_14036_(1.2f - pokemon.m_20205_() * 0.1f, 0.7f, 1.2f);
        // Variación aleatoria de tono de ±6% por clip.
        float jitter = 0.94f + player.m_217043_().m_188501_() * 0.12f;
        // Width 2 gives sizePitch 1.0; width 5 or more hits the 0.7 floor.
        float pitch = (float) cfg.flightSoundPitch * (0.9f + 0.2f * fraction) * sizePitch * jitter;
        player.m_9236_().m_7785_(pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                MountSounds.flight(cfg), net.minecraft.sounds.SoundSource.NEUTRAL,
                volume, pitch, false);
    }

}
