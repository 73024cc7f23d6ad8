/*
 * Copies server-sent flight messages into the client's FlightData for an entity. Each handler
 * resolves the entity id in the current client level and drops the message if the level, the
 * entity or its FlightData is missing. The boost and smash handlers copy a remaining/total tick
 * pair, and the flight handler copies the full state, rebuilds stamina from a fraction and keeps
 * the entity's gravity flag in step with flying.
 */
package com.dalmedex.client;

import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.network.MessageBoostState;
import com.dalmedex.network.MessageFlightState;
import com.dalmedex.network.MessageSmashState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientPacketHandler {

    private ClientPacketHandler() {}

    public static void handleBoostState(MessageBoostState msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity e = level.m_6815_(msg.entityId());
        if (e == null) return;
        FlightData d = FlightDataProvider.getOrNull(e);
        if (d == null) return;
        d.fireworkBoostTicks = msg.ticks();
        d.fireworkBoostTotalTicks = msg.totalTicks();
    }

    public static void handleSmashState(MessageSmashState msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity e = level.m_6815_(msg.entityId());
        if (e == null) return;
        FlightData d = FlightDataProvider.getOrNull(e);
        if (d == null) return;
        d.smashSlowdownTicks = msg.ticks();
        d.smashSlowdownTotalTicks = msg.totalTicks();
    }

    public static void handleFlightState(MessageFlightState msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity e = level.m_6815_(msg.entityId());
        if (e == null) return;
        FlightData d = FlightDataProvider.getOrNull(e);
        if (d == null) return;
        // Captured before the copy so the gravity flag below is only touched when flying actually
        // changes.
        boolean wasFlying = d.flying;
        d.mounted             = msg.mounted();
        d.flying              = msg.flying();
        d.takeoff             = msg.takeoff();
        d.hovering            = msg.hovering();
        d.landing             = msg.landing();
        d.accelerating        = msg.accelerating();
        d.syncedFlightMode    = msg.syncedFlightMode();
        // Converti frazione → valore assoluto per l'HUD client-side
        d.maxStamina      = Math.max(1.0, d.maxStamina);
        d.stamina         = msg.staminaFraction() * d.maxStamina;
        d.staminaExhausted = msg.staminaExhausted();
        d.swimming           = msg.swimming();
        d.autoFlight         = msg.autoFlight();
        d.syncedSpeedMultiplier = msg.speedMultiplier();
        d.carriedEntityId    = msg.carriedEntityId();
        if (d.flying != wasFlying) {
            e.m_20242_(d.flying);
        }
        // Smontato: azzera lo stato di volo e ripristina la gravità.
        if (!d.mounted) {
            d.resetFlight();
            e.m_20242_(false);
        }
    }
}
