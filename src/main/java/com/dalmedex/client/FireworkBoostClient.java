/*
 * Client side of the firework boost for a rider on a mounted PokemonEntity. tryUse checks config,
 * flight or takeoff state, an idle boost timer and a firework rocket in either hand, then asks the
 * server for a boost; that timer is the one ClientPacketHandler fills from boost-state messages.
 * tick counts the boost and smash timers down locally and advances shakePhase, which the two
 * viewport handlers combine with FireworkBoost.intensity to widen the FOV and shake roll and
 * pitch.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.BlockSmash;
import com.dalmedex.flight.FireworkBoost;
import com.dalmedex.network.MessageFireworkBoost;
import com.dalmedex.network.PRNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Input + view-kick del boost firework. */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FireworkBoostClient {

    /**
     * Grows by 0.9 per tick while boosting and resets to 0 otherwise, so every boost's shake
     * starts from phase zero.
     */
    private static float shakePhase;

    private FireworkBoostClient() {}

    /** Tenta di usare un firework in mano. Ritorna true se il pacchetto è partito. */
    public static boolean tryUse() {
        if (!DalmeDexConfig.fireworkBoostEnabled()) return false;
        FlightData d = localData();
        // A running boost blocks another request, so boosts never stack.
        if (d == null || (!d.flying && !d.takeoff) || d.fireworkBoostTicks > 0) return false;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        // Serve un razzo in una delle due mani.
        boolean hasRocket = false;
        for (var hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_150930_(Items.f_42688_)) { hasRocket = true; break; }
        }
        if (!hasRocket) return false;
        // Only sends the request; nothing is taken from the hand here.
        PRNetwork.sendToServer(new MessageFireworkBoost());
        return true;
    }

    /** Client tick: smaltisce il timer localmente e fa avanzare la fase dello shake. */
    public static void tick() {
        FlightData d = localData();
        if (d == null) { shakePhase = 0f; return; }
        FireworkBoost.tick(d);
        BlockSmash.tickSlowdown(d);
        if (d.fireworkBoostTicks > 0) shakePhase += 0.9f;
        else shakePhase = 0f;
    }

    /** FOV kick: più largo = più veloce la percezione di velocità. */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float intensity = intensity();
        double fov = DalmeDexConfig.fireworkBoostFov();
        // With intensity 0.5 and fov 0.2 the factor is 1.1, so a FOV of 70 becomes 77.
        if (intensity <= 0f || fov == 0.0) return;
        event.setFOV(event.getFOV() * (1.0 + intensity * fov));
    }

    /** Shake procedurale di roll+pitch, scalato dall'intensità del boost. */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float intensity = intensity();
        double amt = DalmeDexConfig.fireworkBoostShake();
        if (intensity <= 0f || amt == 0.0) return;
        // Adds the partial tick at the same 0.9 per-tick rate so the shake moves smoothly between
        // ticks.
        float phase = shakePhase + (float) event.getPartialTick() * 0.9f;
        double scale = amt * intensity;
        event.setRoll((float) (event.getRoll() + Mth.m_14031_(phase) * scale));
        // Pitch runs at 1.7 times the roll frequency and 0.6 of its amplitude, so the two axes do
        // not move in lockstep.
        event.setPitch((float) (event.getPitch() + Mth.m_14031_(phase * 1.7f) * scale * 0.6));
    }

    private static float intensity() {
        return FireworkBoost.intensity(localData());
    }

    /**
     * Null means no mounted ride; tick relies on it to reset the phase, and intensity passes it
     * straight to FireworkBoost.intensity.
     */
    private static FlightData localData() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) return null;
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        return (d != null && d.mounted) ? d : null;
    }
}
