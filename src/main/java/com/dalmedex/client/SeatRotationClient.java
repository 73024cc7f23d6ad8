package com.dalmedex.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.SpeciesFlightConfig;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Client-only: derives the rider-seat bone's rotation as a small ROTATION
 * DELTA around the bone's slowly-varying (~{@value #TAU_SECONDS}s) MEAN
 * ORIENTATION, not the absolute heading. Returns {@code null} when idle,
 * unavailable or opted-out.
 *
 * <p>One {@link Baseline} per tracked Pokémon, bounded by
 * {@link #MAX_TRACKED}. The map is unsynchronized and meant for the client
 * thread only. */
public final class SeatRotationClient {
    /** EMA time constant of the mean orientation. */
    private static final double TAU_SECONDS = 0.8;
    /** Frame gaps outside [0, this] re-prime the baseline instead of blending. */
    private static final double MAX_STEP_SECONDS = 0.5;
    /** Bound on tracked entities; all are cleared when exceeded. */
    private static final int MAX_TRACKED = 32;

    /**
     * Per-entity state: the running mean orientation, the time of the last sample, and whether the
     * mean has been seeded.
     */
    private static final class Baseline {
        final Quaternionf mean = new Quaternionf();
        long lastNanos;
        boolean primed;
    }

    private static final Map<Integer, Baseline> BASELINES = new HashMap<>();

    private SeatRotationClient() {}

    /** Forgets all tracked baselines. */
    public static void clear() {
        BASELINES.clear();
    }

    /** The delta rotation, or {@code null} when not available. Advances
     * the per-entity baseline as a side effect. */
    public static Quaternionf riderBoneRotation(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        // Disabled or zero-factor configs return before any baseline is created or advanced.
        if (cfg == null || !cfg.seatFollowBoneRotation || cfg.seatBoneRotationFactor <= 0) return null;
        Quaternionf current = readBoneRotation(pokemon);
        if (current == null) {
            // Losing the bone drops the baseline, so when it reappears the mean is re-seeded
            // rather than blended across the gap.
            BASELINES.remove(pokemon.m_19879_());
            return null;
        }

        // The check runs before insertion, so the map can hold MAX_TRACKED + 1 entries. Clearing
        // re-seeds every tracked entity on its next frame.
        if (BASELINES.size() > MAX_TRACKED) BASELINES.clear(); // bound
        Baseline baseline = BASELINES.computeIfAbsent(pokemon.m_19879_(), id -> new Baseline());
        long now = System.nanoTime();
        // A new baseline has lastNanos 0, so dt is huge. The unprimed flag sends it down the
        // re-seed path either way.
        double dt = (now - baseline.lastNanos) / 1.0e9;
        baseline.lastNanos = now;
        if (!baseline.primed || dt < 0 || dt > MAX_STEP_SECONDS) {
            // First sight or a too-large gap: re-initialize the mean.
            baseline.mean.set(current);
            baseline.primed = true;
            return null;
        }

        // Keep the sample on the mean's hemisphere so the slerp takes the short arc.
        if (baseline.mean.dot(current) < 0f) {
            current.set(-current.x, -current.y, -current.z, -current.w);
        }
        // Blend weight 1 - exp(-dt/τ) keeps the mean frame-rate independent. At 60 fps, dt ≈
        // 0.0167 gives a weight of about 0.021.
        baseline.mean.slerp(current, (float) (1.0 - Math.exp(-dt / TAU_SECONDS)));
        baseline.mean.normalize();

        // The rotation that carries the mean onto the current sample.
        Quaternionf delta = new Quaternionf(baseline.mean).conjugate().mul(current).normalize();
        // Forcing w >= 0 keeps the angle from acos within 0..π.
        if (delta.w < 0f) delta.set(-delta.x, -delta.y, -delta.z, -delta.w);
        // min() stops rounding from pushing w past 1, which would make acos return NaN.
        float angle = 2f * (float) Math.acos(Math.min(1f, delta.w));
        if (angle < 1.0e-4f) return null;  // at the mean: no delta
        // Scaled angle capped by the max degrees. A 20° delta with factor 0.5 and a 15° cap gives
        // 10°.
        float target = (float) Math.min(angle * cfg.seatBoneRotationFactor,
                Math.toRadians(cfg.seatBoneRotationMaxDegrees));
        if (target < 1.0e-4f) return null;
        if (Math.abs(target - angle) > 1.0e-4f) {
            // Slerping from identity by target/angle keeps the axis and shrinks the angle to
            // target.
            delta = new Quaternionf().slerp(delta, target / angle);
        }
        return delta;
    }

    /** Rotation of the cf_seat_rot locator, or null when the client
     * delegate, the locator or its matrix is missing. */
    private static Quaternionf readBoneRotation(PokemonEntity pokemon) {
        if (!(pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) return null;
        MatrixWrapper wrapper = delegate.getLocatorStates().get("cf_seat_rot");
        if (wrapper == null) return null;
        Matrix4f matrix = wrapper.getMatrix();
        if (matrix == null) return null;
        Quaternionf rotation = matrix.getNormalizedRotation(new Quaternionf());
        // Mirror X/Y to match the entity/PoseStack space.
        return new Quaternionf(-rotation.x, -rotation.y, rotation.z, rotation.w);
    }
}
