package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.event.FlightLifecycle;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The rider's takeoff (space in the air, sent as MessageRideInput) and the flight mode the server derives. */
class TakeoffTest {
    @Test
    void takeoffLiftsTheMountIntoFlight(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mount = Rides.rideFlyer(mc);
        FlightData d = FlightDataProvider.getOrNull(mount);
        double[] maxUp = {0};
        // Read the server mount's velocity right after the mod's own (lowest priority) living tick has run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingEvent.LivingTickEvent e) -> {
            if (e.getEntity() == mount) maxUp[0] = Math.max(maxUp[0], mount.m_20184_().f_82480_);
        });
        assertFalse(d.takeoff || d.flying);
        Rides.takeOff(mc, mount);
        assertTrue(d.takeoff && !d.flying);
        assertTrue(Rides.tickUntil(mc, 40, () -> d.flying));
        assertFalse(d.takeoff);
        assertTrue(maxUp[0] >= 0.4, "lift " + maxUp[0]);
        Rides.tick(mc, 1);
        assertTrue(Rides.clientData(mc).flying);
    }

    @Test
    void flightModeFollowsAltitudeWithHysteresis(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mount = Rides.rideFlyer(mc);
        Rides.takeOff(mc, mount);
        FlightData client = Rides.clientData(mc);
        assertTrue(Rides.tickUntil(mc, 40, () -> client.flying));
        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        // Climb past the glide altitude (40) and fly level: gliding.
        flyTo(mc, mount, GLFW.GLFW_KEY_SPACE, 41);
        Rides.tick(mc, 5);
        assertEquals(MountFlightStateEvaluator.MODE_GLIDE, client.syncedFlightMode);
        // Descending through 35 it still glides; only below the exit altitude (30) it flies.
        flyTo(mc, mount, GLFW.GLFW_KEY_LEFT_SHIFT, 35);
        assertEquals(MountFlightStateEvaluator.MODE_GLIDE, client.syncedFlightMode);
        flyTo(mc, mount, GLFW.GLFW_KEY_LEFT_SHIFT, 29);
        assertEquals(MountFlightStateEvaluator.MODE_FLY, client.syncedFlightMode);
        // Back up at 35 and level: flying, not gliding, at the height where it glided before.
        flyTo(mc, mount, GLFW.GLFW_KEY_SPACE, 35);
        Rides.tick(mc, 5);
        assertTrue(FlightLifecycle.altitudeAboveTerrain(mount) < 40);
        assertEquals(MountFlightStateEvaluator.MODE_FLY, client.syncedFlightMode);
    }

    /** Holds the ascend or descend key until the mount's height above the terrain crosses the target. */
    private static void flyTo(Minecraft mc, PokemonEntity mount, int key, double altitude) {
        boolean up = key == GLFW.GLFW_KEY_SPACE;
        Rides.key(mc, key, true);
        assertTrue(Rides.tickUntil(mc, 400, () -> up == FlightLifecycle.altitudeAboveTerrain(mount) >= altitude));
        Rides.key(mc, key, false);
    }
}
