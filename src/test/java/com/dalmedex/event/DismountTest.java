/*
 * Checks three ways a rider leaves a Charizard mount: sneak plus use on the ground, an in-air
 * recall that ejects the rider and forgives only the first fall, and logging out. Each test boots
 * its own game in a temporary directory, either directly or through Airborne, which already has
 * the player flying. It drives the game by key presses and ticks, then reads the server player,
 * the client player and the mount's FlightData.
 */
package com.dalmedex.event;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.flight.Airborne;
import com.dalmedex.flight.Rides;
import com.dalmedex.flight.ServerMotionTracker;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Leaving the mount: sneak + use on the ground, a mid-air ejection (its fall forgiven once) and logging out. */
class DismountTest {
    @Test
    void sneakAndUseOnTheGroundDismounts(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        // Sent out already saddled, so the right-click below mounts instead of saddling.
        PokemonEntity mount = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        Rides.useOn(mc, mount);
        Rides.tick(mc, 5);
        assertSame(mount, sp.m_20202_());
        // Shift stays held from here on, so it is still down when use is clicked.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.tick(mc, 5);
        assertSame(mount, sp.m_20202_());   // sneaking alone does not dismount
        // Use is clicked while Shift is held; two ticks let both the server and the client player
        // drop the ride.
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 2);
        assertNull(sp.m_20202_());
        assertNull(mc.f_91074_.m_20202_());
        // The server flight data must clear its mounted flag too, not only the ride link.
        assertFalse(com.dalmedex.capability.FlightDataProvider.getOrNull(mount).mounted);
    }

    @Test
    void recallInTheAirEjectsAndTheFirstFallIsForgiven(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Rides.key(a.mc, GLFW.GLFW_KEY_SPACE, true);
        Rides.tick(a.mc, 20);
        Rides.key(a.mc, GLFW.GLFW_KEY_SPACE, false);
        // Climbing above y 74, ten blocks over the ground at 64, makes the later fall long enough
        // to hurt.
        assertTrue(a.player.m_20186_() > 74);
        a.mount.recallWithAnimation();
        assertTrue(Rides.tickUntil(a.mc, 100, () -> a.player.m_20096_()));
        assertNull(a.player.m_20202_());
        // Full health of 20 after landing means the fall damage was cancelled.
        assertEquals(20f, a.player.m_21223_());
        assertTrue(a.mc.f_91074_.messages.stream().anyMatch(m -> m.getString().equals(
                Component.m_237115_("message.dalmedex.recalled_midair").getString())));
        // Only the first fall: the next one from as high hurts.
        a.player.m_6021_(a.player.m_20185_(), 75, a.player.m_20189_());
        // One tick first, so tickUntil does not return at once while the player still reads as on
        // the ground from before the teleport.
        Rides.tick(a.mc, 1);
        assertTrue(Rides.tickUntil(a.mc, 100, () -> a.player.m_20096_()));
        assertTrue(a.player.m_21223_() < 20f);
    }

    @Test
    void loggingOutDismountsAndForgetsThePlayer(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Rides.key(a.mc, GLFW.GLFW_KEY_W, true);
        Rides.tick(a.mc, 10);
        // Holding W gives the tracker a nonzero velocity, which the logout must reset.
        assertNotEquals(Vec3.f_82478_, ServerMotionTracker.velocity(a.player));
        a.mc.m_91092_().m_6846_().m_11286_(a.player);
        // Set down beside the mount (its safe dismount spot), not on top of its box.
        assertTrue(Math.hypot(a.player.m_20185_() - a.mount.m_20185_(), a.player.m_20189_() - a.mount.m_20189_()) > 1.5);
        // Two ticks after the logout, the mount has no passengers and the tracked velocity is back
        // to zero.
        Rides.tick(a.mc, 2);
        assertTrue(a.mount.m_20197_().isEmpty());
        assertFalse(a.data().mounted);
        assertEquals(Vec3.f_82478_, ServerMotionTracker.velocity(a.player));
    }
}
