package com.dalmedex.profile;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.slf4j.LoggerFactory;

/**
 * Resuelve la configuración efectiva de vuelo:
 *
 *   base = global(especie) > grupo(especie) [ya aplanado por DalmeDexConfig]
 *   y el perfil individual del ejemplar sobre ella.
 *
 * Ejecuta en AMBOS lados. En servidor lee el persistentData del Pokémon
 * vivo; en cliente, los perfiles y las bases de especie recibidos del
 * servidor.
 */
public final class ProfileResolver {
    /** Sube al cambiar el global de una especie: invalida las entradas cacheadas. */
    private static final AtomicInteger SPECIES_REVISION = new AtomicInteger();

    /** Caché de especie recibida del servidor (solo cliente). Gana al local. */
    private static final Map<String, SpeciesFlightConfig> SERVER_SPECIES = new ConcurrentHashMap<>();

    /** Base global del servidor por especie, sin individual (solo cliente). */
    private static final Map<String, SpeciesFlightConfig> SERVER_BASES = new ConcurrentHashMap<>();

    /** Perfiles individuales recibidos del servidor (solo cliente), por id de entidad. */
    private static final Map<Integer, IndividualProfile> CLIENT_PROFILES = new ConcurrentHashMap<>();

    /**
     * Vistas previas de edición en vivo (solo cliente), por id de entidad.
     * Tienen prioridad sobre el perfil y no tocan CLIENT_PROFILES.
     */
    private static final Map<Integer, SpeciesFlightConfig> PREVIEWS = new ConcurrentHashMap<>();

    /** Entrada de la caché de resolución: vale mientras coincidan especie y revisiones. */
    private record Cached(String species, int speciesRev, int profileRev, SpeciesFlightConfig cfg) {}

    /** Caché débilmente referenciada: las entradas mueren con la entidad, sin barridos. */
    private static final Map<Entity, Cached> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Makes the persistence warning in markChanged appear at most once.
     */
    private static boolean markFailureLogged;

    private ProfileResolver() {}

    /**
     * Configuración efectiva de un Pokémon: la vista previa si la hay (cliente),
     * o la base de su especie con su perfil individual encima.
     */
    public static SpeciesFlightConfig effective(PokemonEntity pokemon) {
        // A live-edit preview replaces the whole resolution, including the species base.
        boolean client = pokemon.m_9236_().f_46443_;
        if (client) {
            SpeciesFlightConfig preview = PREVIEWS.get(pokemon.m_19879_());
            if (preview != null) {
                return preview;
            }
        }
        String species = FlightLifecycle.speciesId(pokemon);
        SpeciesFlightConfig base = speciesBase(species, client);

        IndividualProfile profile = null;
        int profileRev;
        if (client) {
            profile = CLIENT_PROFILES.get(pokemon.m_19879_());
            profileRev = profile != null ? profile.revision() : 0;
        } else {
            // Solo la revisión; el perfil completo se lee si la caché no vale.
            profileRev = IndividualProfile.storedRevision(persistent(pokemon));
        }
        // On the server, revision 0 means no stored profile, and the base is returned without a
        // cache entry. On the client, any received profile goes through the cache whatever its
        // revision.
        if (profileRev == 0 && profile == null) {
            return base; // ejemplar sin individual
        }

        int speciesRev = SPECIES_REVISION.get();
        // An entry is valid only while species, species revision and profile revision all match. A
        // species change on the same entity misses the cache.
        Cached c = CACHE.get(pokemon);
        if (c != null && c.profileRev == profileRev && c.speciesRev == speciesRev && c.species.equals(species)) {
            return c.cfg;
        }
        if (!client) {
            // On the server the full profile is read only on a cache miss.
            profile = IndividualProfile.read(persistent(pokemon));
        }
        // An empty profile resolves to the base instance itself, and that instance is what gets
        // cached.
        SpeciesFlightConfig cfg = profile == null || profile.isEmpty() ? base : profile.apply(base);
        CACHE.put(pokemon, new Cached(species, speciesRev, profileRev, cfg));
        return cfg;
    }

    /** Efectiva para un Pokémon sin entidad. Se recalcula en cada llamada. */
    public static SpeciesFlightConfig effectiveFor(Pokemon mon) {
        // Always resolves against the local config, on either side. It keys by showdownId rather
        // than FlightLifecycle.speciesId, and nothing is cached.
        String species = mon.getSpecies().showdownId();
        SpeciesFlightConfig base = DalmeDexConfig.effective(species);
        IndividualProfile profile;
        try {
            // A failed read is treated as no individual profile.
            profile = IndividualProfile.read(mon.getPersistentData());
        } catch (Throwable t) {
            profile = null;
        }
        return profile == null || profile.isEmpty() ? base : profile.apply(base);
    }

    /**
     * Base de la especie. En cliente prefiere la cascada y el base recibidos
     * del servidor; si no hay, el config local.
     *
     * @param client lado del consumidor.
     */
    public static SpeciesFlightConfig speciesBase(String speciesId, boolean client) {
        // Client lookup order is the received cascade, then the received base, then the local
        // config. The server and a null id always use the local config.
        if (client && speciesId != null) {
            // Keys are lowercased with Locale.ROOT, so lookups depend neither on the id's case nor
            // on the default locale.
            String key = speciesId.toLowerCase(java.util.Locale.ROOT);
            SpeciesFlightConfig remote = SERVER_SPECIES.get(key);
            if (remote != null) {
                return remote;
            }
            SpeciesFlightConfig serverBase = SERVER_BASES.get(key);
            if (serverBase != null) {
                return serverBase;
            }
        }
        return DalmeDexConfig.effective(speciesId);
    }

    /** ¿Hay entrada para la especie? En cliente cuenta también la recibida del servidor. */
    public static boolean hasSpeciesEntry(String speciesId, boolean client) {
        if (speciesId == null) {
            return false;
        }
        // Only the received cascade counts here. A received base alone does not.
        if (client && SERVER_SPECIES.containsKey(speciesId.toLowerCase(java.util.Locale.ROOT))) {
            return true;
        }
        return DalmeDexConfig.hasSpecies(speciesId);
    }

    /** Perfil individual en bruto. */
    public static IndividualProfile individual(PokemonEntity pokemon) {
        if (pokemon.m_9236_().f_46443_) {
            // The client returns only what the server sent. The server reads persistentData on
            // every call, with no caching.
            return CLIENT_PROFILES.get(pokemon.m_19879_());
        }
        return IndividualProfile.read(persistent(pokemon));
    }

    /** Invalida las entradas cacheadas tras cambiar un global. */
    public static void bumpSpecies() {
        SPECIES_REVISION.incrementAndGet();
    }

    /** Guarda un perfil individual en el Pokémon (servidor). */
    public static boolean storeServer(PokemonEntity pokemon, IndividualProfile profile) {
        CompoundTag tag = persistent(pokemon);
        // Nothing is written or marked when persistentData cannot be read. The false return is the
        // only signal.
        if (tag == null) {
            return false;
        }
        profile.write(tag);
        // Marking after the write makes the new tag part of what gets saved.
        markChanged(pokemon);
        return true;
    }

    /**
     * Emite el observable de cambios del propio {@code Pokemon} para que el
     * cambio en {@code persistentData} se guarde. Un fallo se avisa una sola vez.
     */
    public static void markChanged(PokemonEntity entity) {
        try {
            Pokemon mon = entity.getPokemon();
            mon.getAnyChangeObservable().emit(mon);
        } catch (Throwable t) {
            if (!markFailureLogged) {
                // The flag is set before logging, so repeated failures stay silent.
                markFailureLogged = true;
                LoggerFactory.getLogger("DalmeDex/ProfileResolver")
                        .warn("No se pudo marcar el Pokemon como modificado; los perfiles pueden no persistir", t);
            }
        }
    }

    /** Acepta un perfil entrante; se conserva el de mayor revisión. null lo quita. */
    public static void acceptClientProfile(int entityId, IndividualProfile profile) {
        if (profile == null) {
            CLIENT_PROFILES.remove(entityId);
            return;
        }
        // Ties go to the incoming profile, so a resend with the same revision replaces the stored
        // one. An older revision is ignored.
        CLIENT_PROFILES.merge(entityId, profile,
                (old, neu) -> neu.revision() >= old.revision() ? neu : old);
    }

    /** Sustituye el perfil sin comparar revisiones; null lo quita. */
    public static void replaceClientProfile(int entityId, IndividualProfile profile) {
        if (profile == null) {
            CLIENT_PROFILES.remove(entityId);
        } else {
            // Unlike acceptClientProfile, a lower revision here replaces a higher one.
            CLIENT_PROFILES.put(entityId, profile);
        }
    }

    /** Guarda la cascada aplicada por el servidor; gana al fallback local. */
    public static void acceptServerSpecies(String speciesId, SpeciesFlightConfig cfg) {
        // The config is normalized in place before storing. The bump makes cached resolutions
        // built on the previous value recompute.
        MountProfile.normalize(cfg);
        SERVER_SPECIES.put(speciesId.toLowerCase(java.util.Locale.ROOT), cfg);
        bumpSpecies();
    }

    /** Guarda el base global del servidor (sin individual); ignora nulos. */
    public static void acceptServerBase(String speciesId, SpeciesFlightConfig cfg) {
        if (speciesId == null || cfg == null) {
            return;
        }
        // Same handling as acceptServerSpecies, but into the map consulted only after the received
        // cascade.
        MountProfile.normalize(cfg);
        SERVER_BASES.put(speciesId.toLowerCase(java.util.Locale.ROOT), cfg);
        bumpSpecies();
    }

    /** Vista previa de edición en vivo; null la quita. */
    public static void setPreview(int entityId, SpeciesFlightConfig cfg) {
        if (cfg == null) {
            PREVIEWS.remove(entityId);
        } else {
            PREVIEWS.put(entityId, cfg);
        }
    }

    /** Olvida perfil y vista previa de una entidad que se va. */
    public static void forgetEntity(int entityId) {
        // CACHE needs no removal here, because its entries are keyed weakly by the entity object.
        CLIENT_PROFILES.remove(entityId);
        PREVIEWS.remove(entityId);
    }

    public static void clearClient() {
        SERVER_SPECIES.clear();
        SERVER_BASES.clear();
        CLIENT_PROFILES.clear();
        PREVIEWS.clear();
        // Clearing CACHE and bumping the revision both force every later resolution to recompute.
        CACHE.clear();
        bumpSpecies();
    }

    /** PersistentData del Pokémon, o null si no se puede leer. */
    private static CompoundTag persistent(PokemonEntity pokemon) {
        try {
            return pokemon.getPokemon().getPersistentData();
        } catch (Throwable t) {
            return null;
        }
    }

}
