package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.GroundTurn;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turn morbido a terra: i tasti di strafe ruotano il player per frame, usando
 * il delta time reale.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GroundTurnClient {

    /** Fattore applicato da turn(): dividendo si passa a gradi. */
    private static final double TURN_UNIT = 0.15;
    /** Cap di frame molto lento (hitch) per non scattare dopo un blocco. */
    private static final double MAX_FRAME_SECONDS = 0.1;

    /**
     * Smoothed turn rate in the units of groundTurnRate. It is zeroed whenever turning is
     * inactive, so it never carries over.
     */
    private static double turnVelocity;
    private static long lastNanos;

    private GroundTurnClient() {}

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        long now = System.nanoTime();
        // The first frame yields dt 0 and is skipped. Gaps longer than 0.1 s are capped, so a
        // stall turns at most 0.1 s worth.
        double dt = lastNanos == 0L ? 0.0 : Math.min(MAX_FRAME_SECONDS, (now - lastNanos) / 1_000_000_000.0);
        lastNanos = now;
        if (dt <= 0.0) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        double target = 0.0;
        boolean active = false;
        // Only the first passenger steers, and any open screen stops the turn.
        if (player != null && mc.f_91080_ == null && player.m_20202_() instanceof PokemonEntity mount
                && !mount.m_20197_().isEmpty() && mount.m_20197_().get(0) == player) {
            FlightData data = FlightDataProvider.getOrNull(mount);
            if (GroundTurn.strafeIsTurn(mount, data) && !LeawindBridge.isMovingDirectionActive()) {
                active = true;
                int sign = (mc.f_91066_.f_92088_.m_90857_() ? 1 : 0)
                        - (mc.f_91066_.f_92086_.m_90857_() ? 1 : 0);
                target = sign * DalmeDexConfig.groundTurnRate();
            }
        }
        if (!active) { turnVelocity = 0.0; return; }

        // Smorzamento esponenziale sul tempo reale: groundTurnResponse è la
        // costante di tempo in secondi.
        double blend = 1.0 - Math.exp(-dt / DalmeDexConfig.groundTurnResponse());
        turnVelocity += (target - turnVelocity) * blend;
        // Once the keys are released, a decaying turn below 0.05 snaps to zero instead of creeping
        // on.
        if (target == 0.0 && Math.abs(turnVelocity) < 0.05) turnVelocity = 0.0;
        if (turnVelocity != 0.0) {
            // Dividing by TURN_UNIT cancels turn()'s scaling. A rate of 90 over 0.05 s turns 4.5
            // degrees.
            player.m_19884_(turnVelocity * dt / TURN_UNIT, 0f);
        }
    }
}
