package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.sound.MountSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Bucles continuos situados en la propia montura, con volumen y tono que siguen
 * su velocidad:
 * <ul>
 *   <li><b>HUM</b>: ronroneo de vuelo para monturas con sonido continuo.</li>
 *   <li><b>WHISTLE</b>: silbido de velocidad; a tope mientras se acelera y,
 *       si no, según la velocidad sobre el umbral configurado.</li>
 *   <li><b>GLIDE</b>: whoosh de planeo ({@link PRSounds#GLIDE_WHOOSH}).</li>
 * </ul>
 * Se paran al desmontar, al descartarse la montura o con un fundido de salida
 * cuando dejan de hacer falta.
 */
public class MountAmbientSoundInstance extends AbstractTickableSoundInstance {

    public enum Kind { HUM, WHISTLE, GLIDE }

    /** Un único loop activo por tipo. */
    private static MountAmbientSoundInstance activeHum = null;
    private static MountAmbientSoundInstance activeWhistle = null;
    private static MountAmbientSoundInstance activeGlide = null;

    private final PokemonEntity mount;
    private final Kind kind;
    /** Fundido 0→1 de entrada/salida. */
    private float fade;
    /** Parada suave: el instance decae y se detiene solo. */
    private boolean fadingOut;
    /** Intensidad suavizada [0,1] según la velocidad. */
    private float intensity;

    private MountAmbientSoundInstance(PokemonEntity mount, Kind kind, net.minecraft.sounds.SoundEvent event) {
        super(event, SoundSource.NEUTRAL, mount.m_9236_().m_213780_());
        this.mount = mount;
        this.kind = kind;
        this.f_119578_ = true;              // loop
        this.f_119579_ = 0;
        // Starts silent; the fade in the tick raises the volume from here, so a new loop does not
        // pop in.
        this.f_119573_ = 0f;
        this.f_119574_ = 1f;
        this.f_119575_ = mount.m_20185_();
        this.f_119576_ = mount.m_20186_();
        this.f_119577_ = mount.m_20189_();
    }

    /** Queued at volume 0, so the engine must be allowed to start it silent. */
    @Override
    public boolean m_7784_() {
        return true;
    }

    // --------------------------------------------------------- gestión (cliente)

    /**
     * Llamado cada tick de cliente. Arranca o apaga cada loop según la montura
     * que pilota el jugador local:
     * <ul>
     *   <li>HUM / WHISTLE — montura volando o despegando con volumen de vuelo &gt; 0.</li>
     *   <li>GLIDE — montura planeando (ver {@link #isGliding}), si el whoosh está activado.</li>
     * </ul>
     */
    public static void clientTick() {
        var mc = Minecraft.m_91087_();
        var local = mc.f_91074_;
        PokemonEntity mount = null;
        SpeciesFlightConfig cfg = null;
        boolean flying = false;
        boolean gliding = false;
        // Only the local player's vehicle is considered. With no rider every wanted flag stays
        // false and all three loops fade out.
        if (local != null && local.m_20202_() instanceof PokemonEntity p) {
            var data = FlightDataProvider.getOrNull(p);
            if (data != null && data.mounted) {
                var c = ProfileResolver.effective(p);
                if (data.flying || data.takeoff) {
                    mount = p;
                    cfg = c;
                    // Con volumen 0 no arrancan.
                    flying = c.flightSoundVolume > 0;
                }
                // Checked apart from the flying branch, so a mount can be both flying and gliding.
                // Both branches store the same mount and config.
                if (DalmeDexConfig.glideWhooshEnabled()
                        && c.flightSoundVolume > 0 && isGliding(p, data, c)) {
                    mount = p;
                    cfg = c;
                    gliding = true;
                }
            }
        }
        boolean wantHum = flying && MountSounds.isContinuous(cfg);
        // Whistle is wanted whenever flying, even for clip-based mounts. When not accelerating,
        // its volume is 0 below the configured minimum speed.
        boolean wantWhistle = flying;   // su volumen lo decide la velocidad/aceleración
        // With no config the event is null, which update treats as not wanted.
        activeHum = update(mc, activeHum, wantHum, mount, Kind.HUM,
                cfg == null ? null : MountSounds.flight(cfg));
        activeWhistle = update(mc, activeWhistle, wantWhistle, mount, Kind.WHISTLE,
                cfg == null ? null : MountSounds.sprint(cfg));
        activeGlide = update(mc, activeGlide, gliding, mount, Kind.GLIDE,
                com.dalmedex.PRSounds.GLIDE_WHOOSH.get());
    }

    /**
     * ¿Está la montura planeando? Cuenta el flag {@code data.gliding} o, para
     * monturas aladas en vuelo que no aceleran ni suben, un descenso de más de
     * 0.03 por tick con velocidad horizontal superior a 0.2.
     */
    public static boolean isGliding(PokemonEntity mount,
            com.dalmedex.capability.FlightData data, SpeciesFlightConfig cfg) {
        // The gliding flag wins even for mounts that are not winged or not flying.
        if (data.gliding) return true;
        if (!data.flying) return false;
        if (cfg == null || !cfg.winged) return false;
        if (data.accelerating || data.goingUp) return false;
        double dy = mount.m_20186_() - mount.f_19791_;
        double dx = mount.m_20185_() - mount.f_19790_;
        double dz = mount.m_20189_() - mount.f_19792_;
        double horizontalSpeed = Math.sqrt(dx * dx + dz * dz);
        // Example: a winged mount flying level, not accelerating, that drops 0.05 while moving 0.3
        // horizontally in one tick counts as gliding.
        return dy < -0.03 && horizontalSpeed > 0.2;
    }

    private static MountAmbientSoundInstance update(Minecraft mc, MountAmbientSoundInstance active,
                                                    boolean wanted, PokemonEntity mount, Kind kind,
                                                    net.minecraft.sounds.SoundEvent event) {
        // An instance that stopped itself (mount removed, rider changed) stays in its static
        // field. The stopped check below replaces it with a new one.
        if (wanted && event != null) {
            // Si sigue vivo, se reaprovecha cancelando el fundido de salida.
            if (active != null && !active.m_7801_()) {
                active.fadingOut = false;
                return active;
            }
            var inst = new MountAmbientSoundInstance(mount, kind, event);
            mc.m_91106_().m_120367_(inst);
            return inst;
        }
        // Parada suave: el instance decae (fadingOut) y se detiene solo.
        if (active != null) active.fadingOut = true;
        // The reference is kept while fading so a new request can cancel the fade. The instance
        // releases it once silent.
        return active;
    }

    /** Parada inmediata de los tres loops. */
    public static void stopNow() {
        // Skips the fade and drops the references at once.
        if (activeHum != null) { activeHum.m_119609_(); activeHum = null; }
        if (activeWhistle != null) { activeWhistle.m_119609_(); activeWhistle = null; }
        if (activeGlide != null) { activeGlide.m_119609_(); activeGlide = null; }
    }

    // --------------------------------------------------------- AbstractTickableSoundInstance

    @Override
    public void m_7788_() {
        if (mount == null || mount.m_213877_()) {            // descartada
            m_119609_();
            return;
        }
        var mc = Minecraft.m_91087_();
        var local = mc.f_91074_;
        if (local == null || local.m_20202_() != mount) {    // ya no la pilotamos
            m_119609_();
            return;
        }

        f_119575_ = mount.m_20185_();
        f_119576_ = mount.m_20186_();
        f_119577_ = mount.m_20189_();

        // Fundido de entrada/salida.
        fade = Mth.m_14179_(0.18f, fade, fadingOut ? 0f : 1f);
        // Fading out keeps 82% of fade each tick, so from 1 it falls below 0.02 after about 20
        // ticks. The loop then stops and frees its slot.
        if (fadingOut && fade < 0.02f) {
            m_119609_();
            clear(this);
            return;
        }

        var cfg = ProfileResolver.effective(mount);
        double dx = mount.m_20185_() - mount.f_19790_;
        double dy = mount.m_20186_() - mount.f_19791_;
        double dz = mount.m_20189_() - mount.f_19792_;
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);

        float target;
        // GLIDE: speed 0.4 gives (0.4 - 0.10) / 0.6 = 0.5. It reaches 1 at 0.7 and sits at the
        // 0.15 floor at 0.19 or less.
        if (kind == Kind.GLIDE) {
            // Sigue la velocidad de planeo, con un mínimo de 0.15.
            target = (float) Mth.m_14008_((speed - 0.10) / 0.6, 0.15, 1.0);
        } else if (kind == Kind.WHISTLE) {
            // Acelerando: a tope; si no, según la velocidad sobre el umbral configurado.
            var wd = FlightDataProvider.getOrNull(mount);
            if (wd != null && wd.accelerating) {
                target = 1f;
            } else {
                // The range is floored at 0.01, so a zero setting cannot divide by zero.
                target = (float) Mth.m_14008_((speed - DalmeDexConfig.wingTrailMinSpeed())
                        / Math.max(0.01, DalmeDexConfig.wingTrailFadeInRange()), 0.0, 1.0);
            }
        } else {
            // HUM never drops below 0.55. Speed at or above sprintSpeed gives 1, and sprintSpeed
            // is floored at 0.05.
            target = 0.55f + 0.45f * (float) Mth.m_14008_(speed / Math.max(0.05, cfg.sprintSpeed), 0.0, 1.0);
        }
        // Closes 20% of the gap per tick, so speed spikes do not jump the volume.
        intensity += (target - intensity) * 0.2f;

        float base = (float) cfg.flightSoundVolume;
        if (kind == Kind.GLIDE) {
            // El planeo usa su propio volumen de config.
            f_119573_ = com.dalmedex.config.DalmeDexConfig.glideWhooshVolume() * fade * intensity;
            // Pitch rises from 0.8 to 1.25 with intensity.
            f_119574_ = 0.8f + 0.45f * intensity;
        } else {
            // Whistle plays at 2.2x the configured flight volume and hum at 0.5x. Pitch spans 0.85
            // to 1.15 times the configured pitch.
            f_119573_ = base * fade * intensity * (kind == Kind.WHISTLE ? 2.2f : 0.5f);
            f_119574_ = (float) cfg.flightSoundPitch * (0.85f + 0.3f * intensity);
        }
    }

    /** Suelta la referencia estática si apuntaba a este instance. */
    private static void clear(MountAmbientSoundInstance inst) {
        // Only slots still pointing at this instance are cleared, so a newer loop of the same kind
        // is kept.
        if (activeHum == inst) activeHum = null;
        if (activeWhistle == inst) activeWhistle = null;
        if (activeGlide == inst) activeGlide = null;
    }
}
