package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.network.MessageAutoFlight;
import com.dalmedex.network.PRNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Client-side auto-flight mirror. Reads the replicated flight state, forwards
 * cancel and view-toggle requests to the server, and shows a hint once when
 * transit starts.
 */
public final class AutoFlightClient {
    private AutoFlightClient() {}

    /**
     * Holds the previous tick's active() result. Because of this, the hint fires only on the
     * off-to-on edge, and it shows again if transit stops and restarts.
     */
    private static boolean wasActive;

    /** Whether transit is active for the Pokemon the player is mounting. */
    public static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return false;
        // Riding anything other than a Pokemon, or riding nothing, counts as inactive.
        if (!(p.m_20202_() instanceof PokemonEntity pe)) return false;
        FlightData fd = FlightDataProvider.getOrNull(pe);
        return fd != null && fd.autoFlight;
    }

    /** Ask the server to cancel transit (right-click). */
    public static void requestCancel() {
        PRNetwork.sendToServer(new MessageAutoFlight(MessageAutoFlight.Action.CANCEL));
    }

    /** Ask the server to toggle the auto-flight camera view (left-click). */
    public static void requestToggleView() {
        PRNetwork.sendToServer(new MessageAutoFlight(MessageAutoFlight.Action.TOGGLE_VIEW));
    }

    /** Called each client tick; shows the one-shot hint on activation. */
    public static void tick() {
        boolean now = active();
        if (now && !wasActive) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        Component.m_237115_("message.dalmedex.tpfly_hint"), true);
            }
        }
        // Updated every tick, even when there is no player. That way a session that ends
        // mid-transit does not suppress the next hint.
        wasActive = now;
    }
}
