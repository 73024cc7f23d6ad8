package com.dalmedex.client;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.StatelessAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockStatelessAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.jvm.functions.Function1;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Anade al modelo de la montura una pose de correr, clon de su pose WALK con la animacion ground_run en lugar de
 * ground_walk. La pose de correr se activa cuando {@link MountMotionState} indica que la montura corre; la WALK
 * original queda para el resto.
 */
public final class RunPoseInjector {

	private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex/RunPose");

	private static final String RUN_POSE = "dalmedex_running";

	/** Modelos ya procesados (claves debiles: se liberan con el GC). */
	private static final Map<Object, Boolean> SEEN = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Once set, every later ensure call returns at once. Nothing in this class clears it.
	 */
	private static boolean disabled;

	private RunPoseInjector() {}

	public static void ensure(PokemonEntity pokemon) {
		if (disabled) return;
		FlightData d = FlightDataProvider.getOrNull(pokemon);
		if (d == null || !d.mounted) return;
		try {
			if (!(pokemon.getDelegate() instanceof PoseableEntityState<?> state)) return;
			PoseableEntityModel<?> model = state.getCurrentModel();
			if (model == null || SEEN.containsKey(model)) return;
			// The model is marked before inject runs. A model where inject bails out (no WALK
			// pose, two WALK poses, no ground_run) is never retried.
			SEEN.put(model, Boolean.TRUE);
			inject(model, pokemon);
		} catch (Throwable t) {
			disabled = true;
			LOGGER.warn("No se pudo preparar la pose de correr; se desactiva ({})", t.toString());
		}
	}

	/** Clona la pose WALK en una de correr, cambiando ground_walk por ground_run en sus animaciones en reposo. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void inject(PoseableEntityModel model, PokemonEntity pokemon) {
		Map<String, Pose> poses = model.getPoses();
		Pose walk = null;
		for (Pose p : poses.values()) {
			// This check runs before the WALK match, so a model that already has the run pose is
			// left alone.
			if (RUN_POSE.equals(p.getPoseName())) return; // ya inyectada
			if (p.getPoseTypes().contains(PoseType.WALK)) {
				// Two poses carrying WALK leave no single pose to clone, so the model stays
				// unchanged.
				if (walk != null) return; // ambiguo: no arriesgar
				walk = p;
			}
		}
		if (walk == null) return; // sin pose de andar que clonar
		StatelessAnimation[] idle = walk.getIdleAnimations();

		// The first group whose ground_walk sits in the idle animations is used. If that group
		// lacks ground_run, later groups are not tried.
		for (String group : groupCandidates(pokemon)) {
			BedrockAnimation walkAnim = animation(model, group, "ground_walk");
			if (walkAnim == null) continue;
			int idx = indexOfAnimation(idle, walkAnim);
			if (idx < 0) continue;
			BedrockAnimation runAnim = animation(model, group, "ground_run");
			if (runAnim == null) return; // el modelo no tiene animacion de correr
			// Cloned so the original array, which the WALK copy keeps, still holds ground_walk.
			StatelessAnimation[] runIdle = idle.clone();
			runIdle[idx] = new BedrockStatelessAnimation(model, runAnim);
			install(model, poses, walk, runIdle);
			LOGGER.debug("Pose de correr anadida al modelo de {} (grupo {})", pokemon.getPokemon().getSpecies().getName(), group);
			return;
		}
	}

	/**
	 * Sustituye la pose WALK por dos: la de correr (condicion: la montura corre) y una copia de la WALK cuya
	 * condicion excluye el correr. La condicion de Pose solo se fija en su constructor, por eso se reemplaza.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void install(PoseableEntityModel model, Map<String, Pose> poses, Pose walk, StatelessAnimation[] runIdle) {
		// The running pose ignores the original WALK condition and needs only running. The WALK
		// copy needs the original condition to hold and the mount not to be running.
		Function1 walkCondition = walk.getCondition();
		Function1<Entity, Boolean> running = e -> (e instanceof PokemonEntity pk) && MountMotionState.isRunning(pk);
		Function1<Entity, Boolean> walking = e -> Boolean.TRUE.equals(walkCondition.invoke(e))
			&& !((e instanceof PokemonEntity pk) && MountMotionState.isRunning(pk));
		Pose runPose = new Pose(RUN_POSE, EnumSet.of(PoseType.WALK), running,
			walk.getOnTransitionedInto(), walk.getTransformTicks(),
			walk.getAnimations(), runIdle, walk.getTransformedParts(), walk.getQuirks());
		Pose newWalk = new Pose(walk.getPoseName(), walk.getPoseTypes(), walking,
			walk.getOnTransitionedInto(), walk.getTransformTicks(),
			walk.getAnimations(), walk.getIdleAnimations(), walk.getTransformedParts(), walk.getQuirks());
		// Both new poses get WALK's transitions, so moving into or out of either pose behaves as
		// before.
		runPose.getTransitions().putAll(walk.getTransitions());
		newWalk.getTransitions().putAll(walk.getTransitions());
		// se conserva el orden; runPose queda justo antes de la WALK
		Map<String, Pose> ordered = new LinkedHashMap<>();
		for (Map.Entry<String, Pose> e : poses.entrySet()) {
			if (e.getValue() == walk) {
				ordered.put(RUN_POSE, runPose);
				ordered.put(e.getKey(), newWalk);
			} else {
				ordered.put(e.getKey(), e.getValue());
			}
		}
		// The same map object is emptied and refilled, so the model's own map changes rather than
		// a copy.
		poses.clear();
		poses.putAll(ordered);
	}

	private static int indexOfAnimation(StatelessAnimation[] arr, BedrockAnimation target) {
		for (int i = 0; i < arr.length; i++) {
			StatelessAnimation a = arr[i];
			// Animations are matched by identity, not by equals.
			if (a instanceof BedrockStatelessAnimation b && b.getAnimation() == target) return i;
		}
		return -1;
	}

	private static BedrockAnimation animation(PoseableEntityModel model, String group, String key) {
		try {
			return model.bedrock(group, key, "animation").getAnimation();
		} catch (RuntimeException none) {
			return null;
		}
	}

	/** Grupos de animacion candidatos de la especie: showdownId -> nombre -> ruta del resourceIdentifier. */
	private static List<String> groupCandidates(PokemonEntity pokemon) {
		List<String> out = new ArrayList<>(3);
		try {
			Species species = pokemon.getPokemon().getSpecies();
			add(out, species.showdownId());
			add(out, species.getName().toLowerCase(Locale.ROOT));
			add(out, species.getResourceIdentifier().m_135815_());
		} catch (RuntimeException none) {}
		return out;
	}

	private static void add(List<String> out, String value) {
		// Null, empty and repeated names are skipped, so there are at most three candidates.
		if (value != null && !value.isEmpty() && !out.contains(value)) out.add(value);
	}
}
