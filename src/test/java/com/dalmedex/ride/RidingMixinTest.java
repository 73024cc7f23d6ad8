/*
 * Checks two riding behaviours through real input on a booted game: what the saved player tag
 * holds while the player is seated, and what sneak does while the mount flies. mounted boots the
 * game and sets the mc, sp and mount fields, so every test must call it, directly or through
 * flying, before touching them. flying builds on mounted by pulsing jump until FlightData reports
 * flight.
 */
package com.dalmedex.ride;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.Rides;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The riding mixins as the game runs them: the saved vehicle, the blocked air dismount. */
class RidingMixinTest {
    private Minecraft mc;
    private ServerPlayer sp;
    private PokemonEntity mount;

    /** Right-clicks a saddled Charizard east of the player to mount it. */
    private FlightData mounted(Path dir) {
        mc = Rides.boot(dir);
        sp = Rides.player(mc);
        mount = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        mc.f_91074_.m_146922_(-90f);
        Rides.tick(mc, 2);
        // One click of the use key, aimed along +x at the Charizard at x 2.5, mounts it.
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 2);
        assertSame(mount, sp.m_20202_());
        mc.f_91074_.m_146922_(-90f);   // seated facing the mount's way, the rider turns to +x again
        return FlightDataProvider.getOrNull(mount);
    }

    /** Mounts, then double-taps jump until the mount flies. */
    private FlightData flying(Path dir) {
        FlightData d = mounted(dir);
        // Space is held for three ticks and released for three (i mod 6 below 3), so a tap starts
        // every six ticks; after 60 ticks, ten taps, the assert below fails if the mount is not
        // flying.
        for (int i = 0; i < 60 && !d.flying; i++) {
            Rides.key(mc, GLFW.GLFW_KEY_SPACE, i % 6 < 3);
            Rides.tick(mc, 1);
        }
        // Released so that no held jump carries into the test body.
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        assertTrue(d.flying);
        return d;
    }

    @Test
    void savedRiderHasNoRootVehicle(@TempDir Path dir) {
        mounted(dir);
        CompoundTag saved = sp.m_20240_(new CompoundTag());
        assertTrue(saved.m_128441_("UUID"));
        // The save keeps the player's own UUID but has no RootVehicle entry, even though the
        // player is seated.
        assertFalse(saved.m_128441_("RootVehicle"));
    }

    @Test
    void sneakInTheAirSendsNoShiftAndSaysLandOncePerSecond(@TempDir Path dir) {
        FlightData d = flying(dir);
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, true); // climb first: sneak also descends
        Rides.tick(mc, 30);
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        String land = Component.m_237115_("message.dalmedex.land_to_dismount").getString();
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // Twenty-five ticks of held sneak, a little over one second at 20 ticks a second, must
        // show the land message exactly twice.
        Rides.tick(mc, 25);
        assertTrue(d.flying && mc.f_91074_.m_6144_());
        assertSame(mount, sp.m_20202_());
        // The client player sneaks but the server player does not, so the shift state never
        // reached the server and the rider stays seated.
        assertFalse(sp.m_6144_());
        assertEquals(2, mc.f_91074_.messages.stream().filter(m -> m.getString().equals(land)).count());
    }
}
