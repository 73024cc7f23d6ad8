package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.config.DalmeDexConfig;

/**
 * Strafe-to-turn for mounts on the ground: the eligibility rule for reading strafe input as a
 * turn instead of a sideways slide. Governed by {@link DalmeDexConfig#groundTurnEnabled()}.
 */
public final class GroundTurn {

    private GroundTurn() {
    }

    /**
     * True when strafe input should be read as a turn rather than a sideways component.
     * Requires a mounted rider, the config option on, the mount not flying, taking off,
     * swimming or in auto-flight, and not in water.
     */
    public static boolean strafeIsTurn(PokemonEntity pokemon, FlightData data) {
        // Without a mounted rider, strafe is never treated as a turn.
        if (data == null || !data.mounted) {
            return false;
        }
        if (!DalmeDexConfig.groundTurnEnabled()) {
            return false;
        }
        if (data.flying || data.takeoff || data.swimming || data.autoFlight) {
            return false;
        }
        // Being in water rules out turning even when the swimming flag is not set.
        return !pokemon.m_20069_();
    }
}
