package com.dalmedex.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clasificación curada por especie de montura + plantillas de perfil.
 * <p>
 * {@code /dalmedex/mount_classification.json} describe, por ID de Showdown, los
 * {@code environments}, {@code abilities} y {@code traits} de la especie.
 * {@link #createEntry} crea configs nuevas desde la tabla; {@link #adoptAdditive} y
 * {@link #adoptLandFix} completan configs ya existentes sin quitar nada.
 */
public final class MountClassificationTable {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex");
    private static final String RESOURCE = "/dalmedex/mount_classification.json";

    /** Una entrada de la tabla (tal cual se cura en el JSON). */
    public static final class Entry {
        /**
         * Keys absent from the JSON keep these empty lists, because Gson fills fields on a
         * default-constructed Entry.
         */
        public List<String> environments = new ArrayList<>();
        public List<String> abilities = new ArrayList<>();
        public List<String> traits = new ArrayList<>();
    }

    /** Capacidades que {@link #adoptAdditive} añade a configs existentes. */
    private static final Set<String> ADDITIVE = Set.of(
            "HIGH_JUMP", "CLIMB", "GLIDE", "LAVA_WALK", "LAVA_SWIM");

    /**
     * Null until the first call to all(). After that it is never null, even if loading failed, so
     * a missing or broken resource is not retried.
     */
    private static Map<String, Entry> table;

    private MountClassificationTable() {}

    /** Tabla completa (perezosa, el recurso se lee una sola vez). */
    public static synchronized Map<String, Entry> all() {
        if (table == null) table = load();
        return table;
    }

    public static Entry get(String showdownId) {
        // A null ID returns null without loading the table.
        return showdownId == null ? null : all().get(showdownId);
    }

    private static Map<String, Entry> load() {
        try (InputStream in = MountClassificationTable.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                LOGGER.error("No se encontro {} en el jar", RESOURCE);
                return Collections.emptyMap();
            }
            Map<String, Entry> parsed = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Entry>>() {}.getType());
            // Gson returns null for an empty document. An empty map keeps callers free of null
            // checks.
            return parsed != null ? parsed : Collections.emptyMap();
        } catch (Exception e) {
            LOGGER.error("Error leyendo {}", RESOURCE, e);
            return Collections.emptyMap();
        }
    }

    /* ------------------------------------------------------------------
     * Entradas frescas: copia las listas + plantillas de tunning.
     * ---------------------------------------------------------------- */

    /** Crea una config de montura nueva para {@code e} con tunning por plantilla. */
    public static SpeciesFlightConfig createEntry(Entry e) {
        SpeciesFlightConfig c = new SpeciesFlightConfig();
        // These are copies, so edits to the config never reach the cached table entries.
        c.environments = new ArrayList<>(e.environments);
        c.abilities = new ArrayList<>(e.abilities);
        c.traits = new ArrayList<>(e.traits);
        c.origin = "table";
        // Templates run after the lists are set, because they read FAST/SLOW/STABLE and FLY from
        // them.
        applyTemplates(c);
        return c;
    }

    /* ------------------------------------------------------------------
     * Plantillas de perfil: el trait FAST/SLOW fija la marcha en tierra y
     * rescala las velocidades de agua y de vuelo.
     * LAVA_* y CLIMB no rescalan nada: sus números tunables (lavaWalkSpeed,
     * climbSpeed) ya viven en la config con su default.
     * ---------------------------------------------------------------- */

    public static void applyTemplates(SpeciesFlightConfig c) {
        // normalize runs first so that a legacy "SPEED"/"FAST" ability already counts as the FAST
        // trait.
        MountProfile p = MountProfile.normalize(c);
        boolean fast = p.hasTrait("FAST"), slow = p.hasTrait("SLOW");

        // FAST wins when both FAST and SLOW are present. Ground speeds are assigned outright, but
        // the values below are multiplied, so a second call on the same config compounds them.
        if (fast) {
            c.groundWalkSpeed = 0.24;
            c.groundRunSpeed = 0.58;
        } else if (slow) {
            c.groundWalkSpeed = 0.16;
            c.groundRunSpeed = 0.33;
        } else {
            c.groundWalkSpeed = 0.20;
            c.groundRunSpeed = 0.45;
        }

        // With the defaults, FAST gives swimSpeed 0.12 × 1.35 = 0.162 and diveSpeed 0.16 × 1.35 =
        // 0.216. SLOW gives 0.096 and 0.128.
        double m = fast ? 1.35 : (slow ? 0.80 : 1.0);
        c.swimSpeed *= m;
        c.diveSpeed *= m;

        if (p.has(MountAbility.FLY)) {
            if (fast) {
                // The defaults 0.468 and 0.748 become about 0.524 and 0.838 when FAST, and about
                // 0.398 and 0.636 when SLOW.
                c.baseSpeed *= 1.12;
                c.sprintSpeed *= 1.12;
                c.staminaBase = 100.0;
            } else if (slow) {
                c.baseSpeed *= 0.85;
                c.sprintSpeed *= 0.85;
                c.flightAcceleration = 0.12;
            }
        }

        // STABLE: sin barrel roll y menos inclinación del jinete.
        if (p.hasTrait("STABLE")) {
            c.barrelRollEnabled = false;
            c.riderSpeedLeanDegrees = 20.0;
        }
    }

    /* ------------------------------------------------------------------
     * Configs ya escritas: adopción aditiva de una especie (idempotente).
     * ---------------------------------------------------------------- */

    /** Especies anfibias/terrestres a las que {@link #adoptLandFix} añade LAND. */
    private static final Set<String> LAND_FIX_V16 = Set.of(
            "squirtle", "wartortle", "psyduck", "golduck",
            "totodile", "croconaw", "mudkip", "marshtomp", "piplup", "prinplup",
            "lotad", "lombre", "ludicolo", "buizel", "krabby", "kingler",
            "corphish", "crawdaunt", "kabuto", "kabutops", "tirtouga", "chewtle",
            "keldeo", "goodra", "palpitoad", "shellos", "ducklett", "eiscue",
            "cetoddle", "samurott", "corsola"
    );

    /**
     * Repara la config de una especie de {@link #LAND_FIX_V16}: añade LAND + SPRINT/JUMP
     * y, si correr no es más rápido que caminar, fija la marcha por defecto (0.20/0.45).
     * Solo añade; re-correrlo no cambia nada.
     *
     * @return true si la config cambió.
     */
    public static boolean adoptLandFix(String showdownId, SpeciesFlightConfig cfg) {
        if (showdownId == null || !LAND_FIX_V16.contains(showdownId)) return false;
        // Either list being null is enough to call normalize. It always writes both lists back, so
        // the contains checks below never see null.
        if (cfg.abilities == null || cfg.environments == null) MountProfile.normalize(cfg);

        boolean changed = false;
        if (!cfg.environments.contains("LAND")) {
            // The list is replaced by a copy before adding, so the add works even if the current
            // list cannot be modified. LAND goes first here, but normalize later rewrites the list
            // in enum order.
            cfg.environments = new ArrayList<>(cfg.environments);
            cfg.environments.add(0, "LAND");
            changed = true;
        }
        for (String ab : new String[]{"SPRINT", "JUMP"}) {
            if (!cfg.abilities.contains(ab)) {
                cfg.abilities = new ArrayList<>(cfg.abilities);
                cfg.abilities.add(ab);
                changed = true;
            }
        }
        if (changed) {
            // Correr no más rápido que caminar: marcha por defecto.
            if (cfg.groundRunSpeed <= cfg.groundWalkSpeed) {
                cfg.groundWalkSpeed = 0.20;
                cfg.groundRunSpeed = 0.45;
            }
            // Recomputes the implications, the legacy booleans and the cached profile from the new
            // lists.
            MountProfile.normalize(cfg);
        }
        return changed;
    }

    /** Añade capacidades + traits de la tabla para la especie; idempotente. */
    public static void adoptAdditive(String showdownId, SpeciesFlightConfig cfg) {
        // Only a null abilities list triggers derivation. The additions below then go into that
        // list in place.
        if (cfg.abilities == null) MountProfile.deriveLegacy(cfg);
        Entry e = get(showdownId);
        if (e == null) {
            MountProfile.normalize(cfg);
            return;
        }
        // Solo entran las capacidades de ADDITIVE que aún falten.
        for (String ability : e.abilities) {
            // Other abilities in the entry, such as FLY or SWIM, are never added to an existing
            // config.
            if (ADDITIVE.contains(ability) && !cfg.abilities.contains(ability)) {
                cfg.abilities.add(ability);
            }
        }
        // Traits: solo si la config quedó sin ninguno (no pisa curaciones de usuario).
        if ((cfg.traits == null || cfg.traits.isEmpty()) && !e.traits.isEmpty()) {
            // The table traits are copied, not shared. applyTemplates does not run here, so newly
            // adopted FAST/SLOW traits do not rescale existing speeds.
            cfg.traits = new ArrayList<>(e.traits);
        }
        MountProfile.normalize(cfg);
    }
}
