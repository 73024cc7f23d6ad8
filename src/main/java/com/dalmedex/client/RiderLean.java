package com.dalmedex.client;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * Inclinacion del jinete segun la velocidad horizontal de la montura. Es una estimacion solo del cliente: un estado
 * por montura que se acerca cada tick al objetivo y se interpola al renderizar.
 */
public final class RiderLean {

	private RiderLean() {}

	/**
	 * Past 32 entries the whole map is emptied, not trimmed, and every mount restarts at 0
	 * degrees.
	 */
	private static final int MAX_TRACKED = 32;

	private static final class State {
		float degrees;
		float previousDegrees;
	}

	private static final Map<Integer, State> STATES = new HashMap<>();

	public static void clear() {
		STATES.clear();
	}

	/**
	 * Call once per tick per mount. previousDegrees shifts first, so a second call in the same
	 * tick flattens the interpolation.
	 */
	public static void tick(PokemonEntity pokemon) {
		SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
		State state = state(pokemon);
		state.previousDegrees = state.degrees;
		float target = 0f;
		FlightData d = FlightDataProvider.getOrNull(pokemon);
		// solo se inclina en las poses de avance (vuelo o nado)
		boolean locomotion = d != null && forwardPose(pokemon.getCurrentPoseType());
		if (cfg.riderSpeedLeanDegrees != 0.0 && locomotion) {
			double hx = pokemon.m_20185_() - pokemon.f_19790_;
			double hz = pokemon.m_20189_() - pokemon.f_19792_;
			double moveSpeed = Math.sqrt(hx * hx + hz * hz);
			// velocidad de referencia: nado/buceo con su multiplicador de sprint, o sprint en el resto
			double reference;
			if (d.swimming) {
				double swimLimit = pokemon.m_5842_()
					? cfg.diveSpeed
					: cfg.swimSpeed;
				// The 0.05 floor keeps the reference positive even when the configured speeds are
				// zero.
				reference = Math.max(0.05, swimLimit * Math.max(1.0, cfg.swimSprintMultiplier));
			} else {
				reference = Math.max(0.05, cfg.sprintSpeed);
			}
			double floor = reference * Mth.m_14008_(cfg.riderLeanSpeedFloor, 0.0, 0.95);
			// Example: reference 1.0 and floor fraction 0.2 give a floor of 0.2. Moving 0.6 per
			// tick gives (0.6 - 0.2) / 0.8 = 0.5, half the configured lean. Capping the fraction
			// at 0.95 leaves at least 5% of the reference as the range.
			float speed01 = (float) Mth.m_14008_((moveSpeed - floor) / Math.max(0.0001, reference - floor), 0.0, 1.0);
			target = speed01 * (float) cfg.riderSpeedLeanDegrees;
		}

		// al volver hacia 0 se usa la velocidad de salida; al inclinarse, la de entrada
		boolean returning = Math.abs(target) < Math.abs(state.degrees);
		double rate = returning ? cfg.riderLeanOutSpeed : cfg.riderLeanInSpeed;
		// The rate is clamped to 0.01..1. At 1 the lean jumps to the target; at 0.01 it closes 1%
		// of the gap per tick.
		state.degrees += (target - state.degrees) * (float) Mth.m_14008_(rate, 0.01, 1.0);
	}

	// true solo para las poses de avance: vuelo y nado
	private static boolean forwardPose(PoseType pose) {
		return pose == PoseType.FLY || pose == PoseType.SWIM;
	}

	public static float leanDegrees(PokemonEntity pokemon, float partialTick) {
		// A mount that was never ticked reports no lean.
		State s = STATES.get(pokemon.m_19879_());
		if (s == null) {
			return 0f;
		}

		return Mth.m_14179_(partialTick, s.previousDegrees, s.degrees);
	}

	private static State state(PokemonEntity pokemon) {
		if (STATES.size() > MAX_TRACKED) {
			STATES.clear();
		}
		return STATES.computeIfAbsent(pokemon.m_19879_(), id -> new State());
	}
}
