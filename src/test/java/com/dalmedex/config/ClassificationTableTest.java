/*
 * Sends out camerupt, which has no hand preset, and checks that it may be ridden and that its
 * effective config comes from the classification table: a LAVA profile with lava walking, no
 * flight, and the SLOW template's ground speed.
 */
package com.dalmedex.config;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.flight.Rides;
import com.dalmedex.profile.ProfileResolver;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped classification table loads, and a listed species with no hand preset rides on the profile it gives. */
class ClassificationTableTest {
    @Test
    void listedSpeciesWithoutPresetGetsItsProfileFromTheTable(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity camerupt = Rides.sendOut(mc, "camerupt", Rides.player(mc), new Vec3(2.5, 64, 0.5), false);

        // A null rejection means the mount is allowed.
        assertNull(FlightLifecycle.rideRejection(camerupt));
        SpeciesFlightConfig cfg = ProfileResolver.effective(camerupt);
        // The "table" origin shows the values came from the table and not from a preset.
        assertEquals("table", cfg.origin);
        assertTrue(cfg.profile().has(MountEnvironment.LAVA) && cfg.profile().has(MountAbility.LAVA_WALK));
        assertFalse(cfg.profile().has(MountAbility.FLY));
        assertEquals(0.16, cfg.groundWalkSpeed, 1e-9); // the SLOW template
    }
}
