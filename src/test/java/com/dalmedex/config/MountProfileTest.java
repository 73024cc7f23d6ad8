/*
 * Checks MountProfile.normalize on hand-built configs. Names are trimmed and matched without
 * regard to case. Aliases and legacy names are mapped, and unknown names are dropped. Implied
 * entries are added, and the config's lists and can-flags are rewritten to match the result.
 */
package com.dalmedex.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Ability and environment lists as the profile parses them: aliases, legacy names, unknown names. */
class MountProfileTest {

    private static SpeciesFlightConfig cfg(List<String> env, List<String> abilities, List<String> traits) {
        SpeciesFlightConfig c = new SpeciesFlightConfig();
        // A null environment list stays null, which the defaults test depends on, while the other
        // lists are copied so normalize can rewrite them.
        c.environments = env == null ? null : new ArrayList<>(env);
        c.abilities = new ArrayList<>(abilities);
        c.traits = new ArrayList<>(traits);
        return c;
    }

    @Test
    void aliasesLegacyAndUnknownNames() {
        // The padding and mixed case test trimming and case; "SPACE" and "teleport" are unknown
        // and must vanish.
        SpeciesFlightConfig c = cfg(List.of(" water ", "SPACE"), List.of(" wall_climb", "Speed", "teleport", "dive"), List.of());
        MountProfile p = MountProfile.normalize(c);
        assertTrue(p.has(MountAbility.CLIMB));      // WALL_CLIMB alias
        assertTrue(p.has(MountAbility.DIVE));
        assertTrue(p.has(MountAbility.SWIM));       // DIVE implies SWIM
        assertTrue(p.has(MountEnvironment.WATER));
        assertTrue(p.has(MountEnvironment.LAND));   // CLIMB implies LAND
        assertTrue(p.hasTrait("FAST"));             // legacy SPEED becomes a trait
        assertEquals(List.of("LAND", "WATER"), c.environments);
        // The list comes out in enum order, not in the order written.
        assertEquals(List.of("SWIM", "DIVE", "CLIMB"), c.abilities); // unknown names dropped, enum order
        assertTrue(c.canSurf && c.canDive && !c.canFly);
    }

    @Test
    void flyAndAirImplyEachOtherAndEmptyGetsLandDefaults() {
        assertTrue(MountProfile.normalize(cfg(List.of("air"), List.of(), List.of())).has(MountAbility.FLY));
        // Null environments plus only an unknown ability fall back to a land mount with jump and
        // sprint.
        MountProfile land = MountProfile.normalize(cfg(null, List.of("nonsense"), List.of()));
        assertTrue(land.has(MountEnvironment.LAND) && land.has(MountAbility.JUMP) && land.has(MountAbility.SPRINT));
        assertFalse(land.has(MountAbility.FLY));
    }
}
