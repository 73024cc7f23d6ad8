package com.dalmedex.client;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.SpeciesFlightConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Postura tendida del jinete a cuestas: se activa en vuelo, suspension, nado o cuando la montura corre
 * ({@link MountMotionState}). El valor se suaviza por tick y por montura, solo en el cliente.
 */
public final class RiderPosture {

	private RiderPosture() {}

	/** Maximo cambio de la mezcla de postura por tick. */
	private static final float BLEND_PER_TICK = 0.18f;

	/** {@code true} para las poses con postura tendida. */
	private static boolean lying(PoseType pt) {
		return switch (pt) {
			case FLY, HOVER, SWIM -> true;
			default -> false;
		};
	}

	private static boolean lyingNow(PokemonEntity mount) {
		return lying(mount.getCurrentPoseType()) || MountMotionState.isRunning(mount);
	}

	/** Mezcla de postura por montura, independiente del estado de RiderLean. */
	private static final class State {
		float value;
		float previous;
	}

	private static final Map<Integer, State> STATES = new HashMap<>();

	/**
	 * Avanza la mezcla de postura de las monturas con jinete. Se llama desde el tick del cliente.
	 */
	public static void tick() {
		// Without a loaded level, no state is pruned or advanced.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return;
		// Poda las monturas que ya no existen en el nivel.
		STATES.entrySet().removeIf(e -> mc.f_91073_.m_6815_(e.getKey()) == null);
		// A mount carrying several players advances once per tick.
		java.util.Set<Integer> advanced = new java.util.HashSet<>();
		for (Player p : mc.f_91073_.m_6907_()) {
			if (!(p.m_20202_() instanceof PokemonEntity mount) || !advanced.add(mount.m_19879_())) continue;
			// Only mounts carrying a player advance. A mount left without a rider keeps its last
			// values until its entity is gone from the level.
			State s = STATES.computeIfAbsent(mount.m_19879_(), id -> new State());
			s.previous = s.value;
			float target = lyingNow(mount) ? 1f : 0f;
			// Each step is capped at 0.18, so going from 0 to 1 takes 6 ticks (five steps reach
			// 0.9 and the sixth is clamped to 1).
			s.value = Mth.m_14036_(s.value + Mth.m_14036_(target - s.value, -BLEND_PER_TICK, BLEND_PER_TICK), 0f, 1f);
		}
	}

	/**
	 * Fraccion de la postura tendida interpolada para el {@code partialTick}: 0 = erguido, 1 = tendido. Sin
	 * piggyback es siempre 0; sin autoPosture es siempre 1.
	 */
	public static float blend(PokemonEntity mount, SpeciesFlightConfig cfg, float partialTick) {
		if (cfg == null || !cfg.piggyback) return 0f;
		if (!cfg.autoPosture) return 1f;
		State s = STATES.get(mount.m_19879_());
		// With no tracked state the blend snaps straight to 0 or 1 instead of easing.
		if (s == null) return lyingNow(mount) ? 1f : 0f;
		return Mth.m_14179_(partialTick, s.previous, s.value);
	}

	/** Borra los estados de postura. */
	public static void clear() {
		STATES.clear();
	}
}
