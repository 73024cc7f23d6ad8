package com.dalmedex.config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Perfil de capacidades de una montura.
 * <p>
 * Normaliza una {@link SpeciesFlightConfig} (los campos booleanos legacy + la lista
 * libre de traits) a un conjunto tipado de habilidades y entornos. Después de
 * {@code normalize} la config queda reconciliada:
 * <ul>
 *   <li>habilidades y entornos se implican mutuamente ({@code FLY ↔ AIR},
 *       {@code SWIM/DIVE → WATER}) + {@code HIGH_JUMP → JUMP}, {@code CLIMB → LAND};</li>
 *   <li>los campos booleanos {@code canFly/canSurf/canDive} se reescriben desde el perfil.</li>
 * </ul>
 */
public final class MountProfile {

    private final Set<MountEnvironment> environments;
    private final Set<MountAbility> abilities;
    /**
     * Traits are upper-case, trimmed, de-duplicated and kept in first-seen order.
     */
    private final Set<String> traits;

    private MountProfile(Set<MountEnvironment> environments, Set<MountAbility> abilities,
                         Set<String> traits) {
        this.environments = environments;
        this.abilities = abilities;
        this.traits = traits;
    }

    public boolean has(MountAbility ability) { return abilities.contains(ability); }

    public boolean has(MountEnvironment environment) { return environments.contains(environment); }

    public boolean hasTrait(String trait) { return traits.contains(trait); }

    /* ------------------------------------------------------------------
     * Construcción (con cache en el config)
     * ---------------------------------------------------------------- */

    /** Perfil cacheado del config; lo normaliza si nadie lo ha hecho todavía. */
    public static MountProfile of(SpeciesFlightConfig cfg) {
        // The cache is only as fresh as the last normalize. Editing the config lists directly does
        // not clear it.
        MountProfile p = cfg.profileCache;
        if (p == null) p = normalize(cfg);
        return p;
    }

    /**
     * Lee {@code config.environments/abilities/traits} (deriva de los legacy si faltan),
     * normaliza los tres conjuntos, reescribe las listas ya normalizadas en el config y
     * sincroniza los campos legacy. Idempotente.
     */
    public static MountProfile normalize(SpeciesFlightConfig cfg) {
        // Only null abilities trigger the legacy derivation. Null environments alone just start
        // from an empty set.
        if (cfg.abilities == null) deriveLegacy(cfg);

        EnumSet<MountEnvironment> env = EnumSet.noneOf(MountEnvironment.class);
        EnumSet<MountAbility> ab = EnumSet.noneOf(MountAbility.class);
        Set<String> tr = new LinkedHashSet<>();

        if (cfg.environments != null) for (String s : cfg.environments) {
            MountEnvironment e = MountEnvironment.parse(s);
            if (e != null) env.add(e);
        }
        // Names that parse to null and are not SPEED/FAST are dropped from the rewritten list.
        for (String s : cfg.abilities) {
            MountAbility a = MountAbility.parse(s);
            if (a != null) ab.add(a);
            else if (s != null && (s.equalsIgnoreCase("SPEED") || s.equalsIgnoreCase("FAST"))) {
                tr.add("FAST"); // habilidad legacy "SPEED"/"FAST" migra a trait
            }
        }
        if (cfg.traits != null) for (String s : cfg.traits) {
            if (s != null && !s.isBlank()) tr.add(s.trim().toUpperCase(Locale.ROOT));
        }

        // Habilidades y entornos se implican mutuamente.
        if (ab.contains(MountAbility.FLY)) env.add(MountEnvironment.AIR);
        if (env.contains(MountEnvironment.AIR)) ab.add(MountAbility.FLY);
        // DIVE → SWIM must run before SWIM → WATER so that DIVE alone also yields WATER.
        if (ab.contains(MountAbility.DIVE)) ab.add(MountAbility.SWIM);
        if (ab.contains(MountAbility.SWIM)) env.add(MountEnvironment.WATER);
        if (env.contains(MountEnvironment.WATER)) ab.add(MountAbility.SWIM);
        if (ab.contains(MountAbility.LAVA_WALK) || ab.contains(MountAbility.LAVA_SWIM)) {
            env.add(MountEnvironment.LAVA);
        }
        if (ab.contains(MountAbility.HIGH_JUMP)) ab.add(MountAbility.JUMP);
        if (ab.contains(MountAbility.CLIMB)) env.add(MountEnvironment.LAND);
        // This is checked last, after all implications. Only a config with no environment, direct
        // or implied, gets the land defaults. Example: abilities ["JUMP"] alone gives LAND, JUMP
        // and SPRINT.
        if (env.isEmpty()) {
            env.add(MountEnvironment.LAND);
            ab.add(MountAbility.JUMP);
            ab.add(MountAbility.SPRINT);
        }

        // Reescritura canónica en el config.
        cfg.environments = names(env);
        // The lists come back in enum declaration order, not input order.
        cfg.abilities = names(ab);
        cfg.traits = new ArrayList<>(tr);

        // Campos legacy sincronizados desde el perfil.
        cfg.canFly = ab.contains(MountAbility.FLY);
        // These overwrite whatever the fields held. For example, canFly = true without FLY in the
        // profile ends up false.
        cfg.canSurf = ab.contains(MountAbility.SWIM);
        cfg.canDive = ab.contains(MountAbility.DIVE);

        MountProfile p = new MountProfile(env, ab, tr);
        cfg.profileCache = p;
        return p;
    }

    /** Migración legacy: campos {@code canFly/canSurf/canDive} → entornos y habilidades. */
    public static void deriveLegacy(SpeciesFlightConfig cfg) {
        // LAND, JUMP and SPRINT are always included, and canDive alone also brings WATER and SWIM.
        // Both lists are replaced even if environments was already set.
        List<String> env = new ArrayList<>(List.of("LAND"));
        List<String> ab = new ArrayList<>(List.of("JUMP", "SPRINT"));
        if (cfg.canFly) {
            env.add("AIR");
            ab.add("FLY");
        }
        if (cfg.canSurf || cfg.canDive) {
            env.add("WATER");
            ab.add("SWIM");
        }
        if (cfg.canDive) ab.add("DIVE");
        cfg.environments = env;
        cfg.abilities = ab;
        // Existing traits are kept.
        if (cfg.traits == null) cfg.traits = new ArrayList<>();
    }

    private static <E extends Enum<E>> List<String> names(Set<E> set) {
        List<String> out = new ArrayList<>();
        for (E e : set) out.add(e.name());
        return out;
    }
}
