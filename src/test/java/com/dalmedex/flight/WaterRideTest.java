/*
 * Boots a game, fills a block of water ahead of a spawn point and sends the player riding into it
 * with forward held, then checks how the mount and rider behave there. rideIntoLake must be called
 * after Rides.boot, because it takes the player from that Minecraft and leaves the W key held on
 * return. The swimmer test runs surface, dive and rise in order, each phase starting from where
 * the one before left the mount. The non-swimmer test checks that the rider is off on both server
 * and client, with the refusal text shown.
 */
package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Riding into a lake: a swimmer surfs and dives, a non-swimmer throws its rider off. */
class WaterRideTest {
    /** A lake 10 deep from x = 4 on, ahead of a mount ridden from (2.5, 64, 0.5) towards +x. */
    private static PokemonEntity rideIntoLake(Minecraft mc, String species) {
        ServerPlayer sp = Rides.player(mc);
        // Fills x 4 to 29, z -5 to 5 and y 54 to 63 with water: ten layers whose top block is at y
        // 63, so a swimmer held at the surface sits near 63.5.
        for (int x = 4; x < 30; x++) for (int z = -5; z <= 5; z++) for (int y = 54; y <= 63; y++)
            sp.m_284548_().m_7731_(new BlockPos(x, y, z), Blocks.f_49990_.m_49966_(), 3);
        PokemonEntity mon = Rides.sendOut(mc, species, sp, new Vec3(2.5, 64, 0.5), true);
        Rides.useOn(mc, mon);
        // Yaw -90 faces +x, towards the lake; pitch 0 keeps the look level, so W drives the mount
        // horizontally.
        mc.f_91074_.m_146922_(-90f);
        mc.f_91074_.m_146926_(0f);
        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        // Twenty ticks with W held carry the mount the 1.5 blocks from x 2.5 to the water's edge
        // at x 4 and on into it.
        Rides.tick(mc, 20);
        return mon;
    }

    @Test
    void swimmerSurfsAndDivesAndTheRiderBreathes(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity mon = rideIntoLake(mc, "lapras");
        FlightData d = FlightDataProvider.getOrNull(mon);
        // x is taken before ten more ticks, so the check below measures travel made on the surface
        // alone.
        double x = mon.m_20185_();
        Rides.tick(mc, 10);
        assertTrue(d.swimming && mon.m_20069_() && !mon.m_5842_(), "surfing");
        assertEquals(63.5, mon.m_20186_(), 0.1);   // held at the waterline
        assertTrue(mon.m_20185_() - x > 1, "surfed " + (mon.m_20185_() - x));

        // Sixty ticks with shift held must take the mount below y 58, at least 5.5 blocks under
        // the surface, with the rider under water too and still seated.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);   // dive
        Rides.tick(mc, 60);
        assertTrue(mon.m_5842_() && sp.m_5842_() && mon.m_20186_() < 58, "dived to " + mon.m_20186_());
        assertSame(mon, sp.m_20202_());
        assertTrue(sp.m_20146_() >= sp.m_6062_() - 1, "air " + sp.m_20146_());   // the server's air, not the client's
        // Shift is released before Space is pressed, so only the climb input is held; y is read
        // after the switch, so the rise of over 1 block is measured from the dive's depth.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, true);   // back up
        double y = mon.m_20186_();
        Rides.tick(mc, 10);
        assertTrue(mon.m_20186_() - y > 1, "rose " + (mon.m_20186_() - y));
    }

    @Test
    void nonSwimmerEjectsItsRider(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mon = rideIntoLake(mc, "tauros");
        // The mount itself is in the water, so the rider was thrown off after it reached the lake.
        assertTrue(mon.m_20069_());
        assertNull(Rides.player(mc).m_20202_());
        // Both the server player and the client player must have no vehicle, so the dismount also
        // reached the client.
        assertNull(mc.f_91074_.m_20202_());
        assertFalse(FlightDataProvider.getOrNull(mon).mounted);
        // The first chat line is compared with the cannot_swim key resolved the same way, so the
        // check holds whatever the language file says.
        assertEquals(Component.m_237115_("message.dalmedex.cannot_swim").getString(), mc.f_91074_.messages.get(0).getString());
    }
}
