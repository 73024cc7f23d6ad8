package com.dalmedex.profile;

import com.dalmedex.config.MountAbility;
import com.dalmedex.config.MountEnvironment;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.SpeciesFlightConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AbilityToggles {

    private AbilityToggles() {}

    /**
     * Flip one toggle row in the environment/ability lists of {@code cfg}. Toggling off a row
     * clears every alias it covers — e.g. {@code SWIM} off strips {@code SWIM}, {@code DIVE}
     * and {@code WATER}. Unknown tokens are ignored when toggling on.
     */
    public static void toggle(SpeciesFlightConfig cfg, String token, boolean on) {
        MountProfile.normalize(cfg); // migrate legacy mirrors before touching the list
        List<String> env = new ArrayList<>(cfg.environments);
        List<String> ab = new ArrayList<>(cfg.abilities);
        // Trimmed and upper-cased with Locale.ROOT, so " swim" and "SWIM" land on the same row
        // whatever the default locale is.
        String t = token.trim().toUpperCase(Locale.ROOT);
        if (on) {
            // Environments are checked first, so a token that parses as both is added only to the
            // environment list.
            if (MountEnvironment.parse(t) != null) {
                if (!env.contains(t)) env.add(t);
            } else if (MountAbility.parse(t) != null) {
                // The canonical enum name is stored, not the raw token, so an alias and its
                // canonical spelling never produce two entries.
                String name = MountAbility.parse(t).name();
                if (!ab.contains(name)) ab.add(name);
            } else {
                return;
            }
        } else {
            // Removal matches exact upper-case strings in both lists, so one alias row clears
            // entries from either list.
            for (String r : removalSet(t)) {
                env.remove(r);
                ab.remove(r);
            }
            // turning a lava ability off drops the LAVA row unless another lava ability still
            // needs it
            if (t.startsWith("LAVA_") && !ab.contains("LAVA_WALK") && !ab.contains("LAVA_SWIM")) {
                env.remove("LAVA");
            }
        }
        cfg.environments = env;
        cfg.abilities = ab;
        // Cleared whenever the lists are replaced, so nothing derived from the old lists survives
        // the edit.
        cfg.profileCache = null;
        MountProfile.normalize(cfg);
    }

    private static Set<String> removalSet(String t) {
        return switch (t) {
            case "FLY", "AIR" -> Set.of("FLY", "AIR");
            case "SWIM", "WATER" -> Set.of("SWIM", "DIVE", "WATER");
            case "LAVA" -> Set.of("LAVA", "LAVA_WALK", "LAVA_SWIM");
            case "JUMP" -> Set.of("JUMP", "HIGH_JUMP");
            case "LAND" -> Set.of("LAND", "CLIMB");
            // Turning WALL_CLIMB off strips only CLIMB. Turning LAND off strips CLIMB too.
            case "WALL_CLIMB" -> Set.of("CLIMB");
            // Any token without an alias group removes just itself. An unknown token removes
            // nothing.
            default -> Set.of(t);
        };
    }

    /** Read a toggle row against the canonical profile (see {@link MountProfile}). */
    public static boolean isOn(SpeciesFlightConfig cfg, String token) {
        MountProfile p = cfg.profile();
        MountEnvironment e = MountEnvironment.parse(token);
        if (e != null) return p.has(e);
        MountAbility a = MountAbility.parse(token);
        return a != null && p.has(a);
    }
}
