package com.dalmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.ClientToggles;
import com.dalmedex.flight.Airborne;
import com.dalmedex.flight.Rides;
import java.nio.file.Path;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Flight input keys: the Alt dodge and the N barrel-roll toggle. */
class DodgeTest {
    private static void tap(Airborne a, int key) {
        Rides.key(a.mc, key, true);
        Rides.tick(a.mc, 1);
        Rides.key(a.mc, key, false);
    }

    @Test
    void altDashesBackAndSpinsWhileNTogglesTheRoll(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, ",\"dodgeEnabled\":true");
        Rides.tick(a.mc, 5);
        double x0 = a.mount.m_20185_(), z0 = a.mount.m_20189_();
        tap(a, GLFW.GLFW_KEY_LEFT_ALT);
        Rides.tick(a.mc, 10);
        // Facing +X with no direction held, the dash goes backwards and spins the pitch.
        assertTrue(a.mount.m_20185_() < x0 - 5, "x " + x0 + " -> " + a.mount.m_20185_());
        assertEquals(z0, a.mount.m_20189_(), 0.01);
        assertTrue(a.clientData().dodgeSpinRad < -1.5f && a.clientData().visualPitchRadians() < -1f);
        assertTrue(a.mc.f_91073_.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.f_12317_));
        // A second press during the dash's cooldown is ignored.
        int left = a.clientData().dodgeTicks;
        tap(a, GLFW.GLFW_KEY_LEFT_ALT);
        assertEquals(left - 1, a.clientData().dodgeTicks);
        // Once the cooldown is over, Alt with A held dashes to the rider's left (-Z facing +X).
        Rides.tick(a.mc, 40);
        double z1 = a.mount.m_20189_();
        Rides.key(a.mc, GLFW.GLFW_KEY_A, true);
        tap(a, GLFW.GLFW_KEY_LEFT_ALT);
        Rides.tick(a.mc, 10);
        Rides.key(a.mc, GLFW.GLFW_KEY_A, false);
        assertTrue(a.mount.m_20189_() < z1 - 5, "z " + z1 + " -> " + a.mount.m_20189_());

        tap(a, GLFW.GLFW_KEY_N);
        assertFalse(ClientToggles.isBarrelRollAllowed());
        tap(a, GLFW.GLFW_KEY_N);
        assertTrue(ClientToggles.isBarrelRollAllowed());
        assertEquals(java.util.List.of(Component.m_237115_("message.dalmedex.roll_off").getString(),
                Component.m_237115_("message.dalmedex.roll_on").getString()),
                a.mc.f_91074_.messages.stream().map(Component::getString).toList());
    }
}
