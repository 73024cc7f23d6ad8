package com.dalmedex.profile;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.SpeciesFlightConfig;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Escala efectiva de un Pokémon para colocar la montura, combinando dos
 * fuentes:
 *
 * <ul>
 *   <li><b>scaleModifier</b> de Cobblemon.</li>
 *   <li><b>PokeResize</b> (opcional, en runtime): escala visual leída por
 *       reflexión de su {@code ScaleStore} (servidor) o
 *       {@code ClientScaleState} (cliente).</li>
 * </ul>
 *
 * Ambas se multiplican en {@link Factors#ratio()}. El ratio viene acotado a
 * [{@value #MIN_RATIO}, {@value #MAX_RATIO}].
 *
 * Los lookups son reflexivos y se resuelven una sola vez; si PokeResize no
 * está o su API no casa, el factor visual es siempre 1.
 */
public final class MountScale {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex/MountScale");

    /**
     * Bounds for each factor and for their product. NaN or infinite inputs map to 1, not to a
     * bound.
     */
    public static final float MIN_RATIO = 0.05f;
    public static final float MAX_RATIO = 20f;

    private static final String PR_SERVER = "com.pokeresize.core.ScaleStore";
    private static final String PR_SERVER_METHOD = "get";
    private static final String PR_CLIENT = "com.pokeresize.client.ClientScaleState";
    private static final String PR_CLIENT_METHOD = "scaleOf";
    /**
     * Each side resolves its lookup at most once. The matching resolved flag stays true even when
     * the Method is null, so a missing PokeResize is never searched for again.
     */
    private static Method serverLookup;
    private static Method clientLookup;
    private static boolean serverResolved;
    private static boolean clientResolved;
    private static Method serverHitboxFlag;
    private static Method clientHitboxFlag;
    private static boolean serverFlagResolved;
    private static boolean clientFlagResolved;

    private MountScale() {}

    /**
     * Los dos factores por separado: el {@code modifier} de Cobblemon y el
     * {@code visual} de PokeResize.
     */
    public record Factors(float modifier, float visual) {
        public static final Factors NEUTRAL = new Factors(1f, 1f);

        /** Ratio total: lo que mide el Pokémon en el juego. */
        public float ratio() {
            // Each factor is already clamped by of(), and the product is clamped again: 20 × 20 =
            // 400 gives 20, and 0.1 × 0.1 = 0.01 gives 0.05.
            return clamp(modifier * visual);
        }

        public boolean neutral() {
            // The tolerance is 0.001 per factor, so 1.0005 still counts as neutral.
            return Math.abs(modifier - 1f) < 0.001f && Math.abs(visual - 1f) < 0.001f;
        }
    }

    /** Factores del Pokémon; neutros si es null. */
    public static Factors of(PokemonEntity pokemon) {
        if (pokemon == null) {
            return Factors.NEUTRAL;
        }
        float modifier;
        // Any failure while reading the modifier falls back to 1, so the seat calculation still
        // completes.
        try {
            modifier = pokemon.getPokemon().getScaleModifier();
        } catch (Throwable t) {
            modifier = 1f;
        }
        return new Factors(clamp(modifier), visualScale(pokemon));
    }

    /**
     * Vector en espacio de hueso para un offset. {@code alpha} es cuánto
     * acompaña el offset al tamaño: {@code k = ratio^(alpha - 1)}, con alpha
     * acotado a [0, 1.5].
     */
    public static Vec3 boneSpaceOffset(double x, double y, double z, Factors f, double alpha) {
        // Worked example with ratio 2: alpha 1 gives k = 1, so the offset is unchanged. Alpha 0
        // gives k = 0.5 and alpha 1.5 gives k ≈ 1.41. A NaN alpha counts as 1.
        double k = Math.pow(f.ratio(), clampAlpha(alpha) - 1.0);
        return new Vec3(x * k, y * k, z * k);
    }

    /**
     * Escala el ancla local del hueso por el factor visual; sin cambios si
     * éste es 1, y null si no hay ancla.
     */
    public static Vec3 finishBoneAnchor(Vec3 localFromMatrix, Factors f) {
        if (localFromMatrix == null) {
            return null;
        }
        float v = f.visual();
        // Uses the same 0.001 tolerance as Factors.neutral(). A near-1 visual factor returns the
        // input instance itself.
        return Math.abs(v - 1f) < 0.001f ? localFromMatrix : localFromMatrix.m_82490_(v);
    }

    /**
     * Offset fijo del asiento: la parte configurada escala con
     * {@code ratio^seatOffsetScaling}; la altura base sale del hitbox,
     * corregida por el factor visual cuando éste no lo incluye.
     */
    public static Vec3 fixedSeatOffset(Entity mount, SpeciesFlightConfig cfg, Factors f) {
        // Unlike boneSpaceOffset, the exponent here is the clamped value itself. Ratio 4 with
        // seatOffsetScaling 0.5 gives k = 2, and 0 keeps the configured offset fixed.
        double k = Math.pow(f.ratio(), clampAlpha(cfg.seatOffsetScaling));
        // Only the configured part is multiplied by k. The mount.m_20206_() × 0.75 term uses
        // hitboxCorrection instead, so the PokeResize factor is not applied twice.
        return new Vec3(cfg.seatOffsetX * k, mount.m_20206_() * 0.75 * hitboxCorrection(mount, f) + cfg.seatOffsetY * k, cfg.seatOffsetZ * k);
    }

    /** 1 si el hitbox de este lado ya lleva la escala de PokeResize; si no, el factor visual. */
    private static double hitboxCorrection(Entity mount, Factors f) {
        // A missing or failing flag reads as false, and then the visual factor is applied.
        return visualInHitbox(mount.m_9236_().f_46443_) ? 1d : f.visual();
    }

    /** Offset escalado linealmente con el ratio. */
    public static Vec3 fixedOffsetScaled(double x, double y, double z, Factors f) {
        double r = f.ratio();
        return new Vec3(x * r, y * r, z * r);
    }

    /** Altura del pivote de roll (sigue el tamaño). */
    public static double rollPivot(SpeciesFlightConfig cfg, Factors f) {
        return cfg.rollPivotY * f.ratio();
    }

    /**
     * Tamaño visual aproximado a partir del hitbox; se multiplica por el
     * factor visual si el hitbox de este lado no lo incluye ya.
     */
    public static double visualSizeMeasure(PokemonEntity pokemon) {
        double m = Math.max(pokemon.m_20205_(), pokemon.m_20206_() * 0.85);
        // Multiplying when the hitbox already carries the PokeResize scale would count that scale
        // twice.
        return visualInHitbox(pokemon.m_9236_().f_46443_) ? m : m * of(pokemon).visual();
    }

    /**
     * ¿Va el hitbox en el lado pedido con el PokeResize? El flag se lee en
     * cada llamada: se escribe de vez en cuando y no comunica cambios.
     */
    public static synchronized boolean visualInHitbox(boolean client) {
        Method m;
        if (client) {
            // Only the flag method lookup is cached. Its value is read on every call.
            if (!clientFlagResolved) {
                clientFlagResolved = true;
                clientHitboxFlag = findFlag(PR_CLIENT);
            }
            m = clientHitboxFlag;
        } else {
            if (!serverFlagResolved) {
                serverFlagResolved = true;
                serverHitboxFlag = findFlag("com.pokeresize.PRConfig");
            }
            m = serverHitboxFlag;
        }
        if (m == null) {
            return false;
        }
        try {
            // Anything other than Boolean.TRUE, including null, reads as false.
            return Boolean.TRUE.equals(m.invoke(null));
        } catch (Throwable t) {
            return false;
        }
    }

    private static Method findFlag(String cls) {
        try {
            Method m = Class.forName(cls).getMethod("scaleHitbox");
            // Only a primitive boolean return is accepted. Any other return type counts as absent.
            return m.getReturnType() == boolean.class ? m : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Escala visual de PokeResize para la entidad (1 si no está). La lectura
     * se queda en {@code null} la primera vez que falla: una sola advertencia
     * y después resultado fijo. En el cliente el lookup es distinto.
     */
    public static float visualScale(PokemonEntity pokemon) {
        String key = pokeResizeKey(pokemon);
        if (key == null) {
            return 1f;
        }
        boolean client = pokemon.m_9236_().f_46443_;
        // Server and client read different PokeResize classes, chosen by the side of the entity's
        // level.
        Method m = client ? clientMethod() : serverMethod();
        if (m == null) {
            return 1f;
        }
        try {
            Object r = m.invoke(null, key);
            // find() keeps only methods returning primitive float, so a successful call yields a
            // boxed Float. The value is then clamped like the modifier.
            return r instanceof Float f ? clamp(f) : 1f;
        } catch (Throwable t) {
            LOGGER.warn("PokeResize: lectura de escala fallida, se ignora desde ahora", t);
            // Clearing the Method while its resolved flag stays true disables this side for good.
            // The warning is therefore logged at most once per side.
            if (client) {
                clientLookup = null;
            } else {
                serverLookup = null;
            }
            return 1f;
        }
    }

    /** Clave de escala para PokeResize: el path del identificador de la especie. */
    private static String pokeResizeKey(PokemonEntity pokemon) {
        try {
            return pokemon.getPokemon().getSpecies().getResourceIdentifier().m_135815_();
        } catch (Throwable t) {
            return null;
        }
    }

    private static synchronized Method serverMethod() {
        if (!serverResolved) {
            serverResolved = true;
            serverLookup = find(PR_SERVER, PR_SERVER_METHOD);
        }
        return serverLookup;
    }

    private static synchronized Method clientMethod() {
        if (!clientResolved) {
            clientResolved = true;
            clientLookup = find(PR_CLIENT, PR_CLIENT_METHOD);
        }
        return clientLookup;
    }

    /** Una sola traza a info cuando la resolución va bien; un warn una única vez si falla. */
    private static Method find(String cls, String name) {
        try {
            // The lookup must take exactly one String, the species path key, and return primitive
            // float.
            Method m = Class.forName(cls).getMethod(name, String.class);
            if (m.getReturnType() != float.class) {
                return null;
            }
            LOGGER.info("PokeResize detectado ({}): el asiento seguira su escala", cls);
            return m;
        } catch (ClassNotFoundException e) {
            return null; // sin el mod: factor 1, en silencio
        } catch (Throwable t) {
            LOGGER.warn("PokeResize presente pero con API distinta ({}#{}); se ignora", cls, name);
            return null;
        }
    }

    private static float clamp(float v) {
        // Non-finite values fall back to neutral instead of being pinned to a bound.
        if (Float.isNaN(v) || Float.isInfinite(v)) {
            return 1f;
        }
        return Math.max(MIN_RATIO, Math.min(MAX_RATIO, v));
    }

    private static double clampAlpha(double alpha) {
        // NaN maps to 1, which in boneSpaceOffset gives k = 1.
        if (Double.isNaN(alpha)) {
            return 1.0;
        }
        return Math.max(0.0, Math.min(1.5, alpha));
    }
}
