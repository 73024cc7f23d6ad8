/*
 * Adds ride-related functions to a Pokemon's MoLang "query" struct so its animations can react to
 * riders, flight, swimming, gliding, speed and rider input. install decorates each struct once,
 * guarded by a marker key, and the static disabled flag stops all further installs after any
 * failure. New keys go in with putIfAbsent so existing definitions win. is_sprinting, is_gliding
 * and riding_style wrap the function already there and fall back to it. The "r" entry is either
 * built fresh by rideStruct or, when one exists, rebuilt by decorateRideStruct around it. Most
 * values come from FlightDataProvider.getOrNull, with a null FlightData read as not mounted or
 * zero.
 */
package com.dalmedex.client;

import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.struct.QueryStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.StringValue;
import com.cobblemon.mod.common.api.molang.MoLangFunctions;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class MolangRideQueries {

    private static final String MARKER = "dalmedex_installed";

    /**
     * Once set, install returns at once for every entity for the rest of the session.
     */
    private static boolean disabled;

    /**
     * Bank change per tick that maps to a roll_change of 1; for example, 1.5 degrees per tick
     * gives 0.5.
     */
    private static final float FULL_ROLL_DEG_PER_TICK = 3.0f;

    /**
     * Each tick the dive value moves 30% of the way to its target: starting from 0 toward 1 it
     * reads 0.3, 0.51, 0.657.
     */
    private static final float DIVE_SMOOTHING = 0.3f;

    private MolangRideQueries() {
    }

    public static void install(PokemonEntity pokemon) {
        if (disabled) {
            return;
        }
        try {
            // Entities without a poseable delegate return before the marker is set, so later calls
            // try them again.
            if (!(pokemon.getDelegate() instanceof PoseableEntityState<?> state)) {
                return;
            }
            QueryStruct struct = MoLangFunctions.INSTANCE.getQueryStruct(state.getRuntime().getEnvironment(), "query");
            Map<String, Function<MoParams, Object>> fns = struct.getFunctions();
            // The marker prevents decorating the same query struct twice
            if (fns.containsKey(MARKER)) {
                return;
            }

            // putIfAbsent keeps any definition the struct already had under the same key.
            fns.putIfAbsent("is_ridden", params -> bool(pokemon.m_20160_()));
            fns.putIfAbsent("rider_count", params -> new DoubleValue((double) pokemon.m_20197_().size()));

            fns.putIfAbsent("is_flying_ride", params -> {
                FlightData data = FlightDataProvider.getOrNull(pokemon);
                return bool(data != null && data.mounted && (data.flying || data.takeoff));
            });
            fns.putIfAbsent("is_swimming_ride", params -> {
                FlightData data = FlightDataProvider.getOrNull(pokemon);
                return bool(data != null && data.mounted && data.swimming);
            });

            fns.putIfAbsent("ride_speed", params -> new DoubleValue(rideSpeed(pokemon)));

            // The old function is captured before it is replaced, so sprinting reads 1 while
            // MountMotionState reports running and otherwise defers to the original, or 0 if there
            // was none.
            Function<MoParams, Object> previousSprint = fns.get("is_sprinting");
            fns.put("is_sprinting", params -> {
                if (MountMotionState.isRunning(pokemon)) {
                    return DoubleValue.ONE;
                }
                return previousSprint != null ? previousSprint.apply(params) : DoubleValue.ZERO;
            });

            fns.putIfAbsent("in_air", params -> bool(!pokemon.m_20096_() && !pokemon.m_20069_()));

            Function<MoParams, Object> previousR = fns.get("r");
            if (previousR == null) {
                fns.put("r", rideStruct(pokemon));
            } else {
                fns.put("r", decorateRideStruct(pokemon, previousR));
            }

            decorateGliding(pokemon, fns);
            decorateRidingStyle(pokemon, fns);

            // The marker goes in last, so a struct is marked only after every decoration
            // succeeded.
            fns.put(MARKER, params -> DoubleValue.ONE);
        } catch (Throwable ignored) {
            disabled = true;
        }
    }

    private static Function<MoParams, Object> rideStruct(PokemonEntity pokemon) {
        // Per-struct state held in arrays the lambdas share: pitch holds the previous and current
        // sampled pitch in degrees, and sampledAt holds the last sample time, where MIN_VALUE
        // means never sampled.
        float[] pitch = new float[2];
        long[] sampledAt = new long[] { Long.MIN_VALUE };

        QueryStruct r = new QueryStruct(new HashMap<>());

        r.addFunction("yaw_change",
                p -> new DoubleValue((double) Mth.m_14177_(pokemon.m_146908_() - pokemon.f_19859_)));

        // Pitch is sampled once per game tick so repeated queries within a tick return the same delta
        r.addFunction("pitch_change", p -> {
            long now = pokemon.m_9236_().m_46467_();
            if (now != sampledAt[0]) {
                FlightData d = FlightDataProvider.getOrNull(pokemon);
                float cur = d == null ? 0f : (float) Math.toDegrees(d.smoothedPitchRad);
                // On the first sample both slots take the current pitch, so the first delta is 0
                // rather than a jump from 0; pitch 5 then 8 on the next sample gives 3.
                pitch[0] = sampledAt[0] == Long.MIN_VALUE ? cur : pitch[1];
                pitch[1] = cur;
                sampledAt[0] = now;
            }
            return new DoubleValue((double) (pitch[1] - pitch[0]));
        });

        r.addFunction("pitch", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return new DoubleValue(d == null ? 0.0 : Math.toDegrees(d.smoothedPitchRad));
        });

        r.addFunction("velocity_y", p -> new DoubleValue(pokemon.m_20186_() - pokemon.f_19791_));

        r.addFunction("speed", p -> new DoubleValue(rideSpeed(pokemon)));

        r.addFunction("dive", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            if (d == null || !d.mounted) {
                return DoubleValue.ZERO;
            }
            boolean flyingDive = (d.flying || d.takeoff) && d.goingDown;
            boolean waterDive = d.swimming && pokemon.m_5842_();
            return bool(flyingDive || waterDive);
        });

        r.addFunction("is_flying", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return bool(d != null && d.mounted && (d.flying || d.takeoff));
        });
        r.addFunction("is_swimming", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return bool(d != null && d.mounted && d.swimming);
        });
        r.addFunction("is_gliding", p -> bool(MountMotionState.isGliding(pokemon)));

        // Every call returns the same struct instance.
        return params -> r;
    }

    // Wraps an existing "r" struct: its keys are forwarded, ride inputs are overridden for the local pilot
    private static Function<MoParams, Object> decorateRideStruct(PokemonEntity pokemon, Function<MoParams, Object> previousR) {
        Object probe;
        try {
            // The previous "r" is probed once with empty params only to learn its keys; an
            // exception or a non-struct result leaves it untouched.
            probe = previousR.apply(MoParams.EMPTY);
        } catch (RuntimeException e) {
            return previousR;
        }
        if (!(probe instanceof QueryStruct probeStruct)) {
            return previousR;
        }

        Map<String, Function<MoParams, Object>> out = new HashMap<>();
        for (String key : probeStruct.getFunctions().keySet()) {
            // Keys are fixed at install time, but each forwarding lambda re-applies previousR on
            // every call, so values come from whatever struct it returns then.
            out.put(key, p -> delegate(previousR, key, p));
        }

        out.put("input_forward", p -> localPilot(pokemon)
                ? num(clamp1(riderForwardOf(pokemon)))
                : delegate(previousR, "input_forward", p));
        // Strafe is reported negated and clamped, so a riderStrafe of 0.7 gives -0.7.
        out.put("input_right", p -> localPilot(pokemon)
                ? num(clamp1(-riderStrafeOf(pokemon)))
                : delegate(previousR, "input_right", p));
        out.put("input_up", p -> localPilot(pokemon)
                ? num(inputUpOf(pokemon))
                : delegate(previousR, "input_up", p));

        // Smoothing state for this struct: the step runs at most once per value of the entity's
        // f_19797_, however many times dive is queried.
        int[] diveTick = new int[] { Integer.MIN_VALUE };
        float[] diveValue = new float[] { 0f };
        out.put("dive", p -> {
            if (!localPilot(pokemon)) {
                return delegate(previousR, "dive", p);
            }
            if (diveTick[0] != pokemon.f_19797_) {
                diveTick[0] = pokemon.f_19797_;
                diveValue[0] += (diveTargetOf(pokemon) - diveValue[0]) * DIVE_SMOOTHING;
            }
            double measured = MountMotionState.number(delegate(previousR, "dive", p));
            // The larger of the smoothed local dive and the previous struct's own dive, converted
            // by MountMotionState.number, is returned.
            return num(Math.max(diveValue[0], measured));
        });

        out.put("roll_change", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            if (!localPilot(pokemon) || d == null || !d.flightVisualsActive()) {
                return delegate(previousR, "roll_change", p);
            }
            // Bank change this tick is flipped by the configured roll direction, then scaled and
            // clamped: 4.5 degrees gives 1.5, which becomes 1.
            float perTick = (d.bankAngle - d.prevBankAngle) * (float) DalmeDexConfig.rollDirection();
            return num(clamp1(perTick / FULL_ROLL_DEG_PER_TICK));
        });

        // These only fill gaps; keys the previous struct already had keep their forwarded
        // versions.
        out.putIfAbsent("is_flying", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return bool(d != null && d.mounted && (d.flying || d.takeoff));
        });
        out.putIfAbsent("is_swimming", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return bool(d != null && d.mounted && d.swimming);
        });
        out.putIfAbsent("is_gliding", p -> bool(glidingOf(pokemon)));
        out.putIfAbsent("pitch", p -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            return new DoubleValue(d == null ? 0.0 : Math.toDegrees(d.smoothedPitchRad));
        });

        // The map is copied once into a single struct that every call returns.
        QueryStruct merged = new QueryStruct(new HashMap<>(out));
        return params -> merged;
    }

    /**
     * Re-evaluates the previous function on each call and runs its entry for the key; a non-struct
     * result or missing key yields 0.
     */
    private static Object delegate(Function<MoParams, Object> previousR, String key, MoParams params) {
        Object fresh = previousR.apply(params);
        if (fresh instanceof QueryStruct struct) {
            Function<MoParams, Object> fn = struct.getFunctions().get(key);
            if (fn != null) {
                return fn.apply(params);
            }
        }
        return DoubleValue.ZERO;
    }

    private static boolean glidingOf(PokemonEntity pokemon) {
        return MountMotionState.isGliding(pokemon);
    }

    /**
     * Reports 1 only when mounted and MountMotionState says gliding; every other case defers to
     * the old function, or 0 without one.
     */
    private static void decorateGliding(PokemonEntity pokemon, Map<String, Function<MoParams, Object>> fns) {
        Function<MoParams, Object> previous = fns.get("is_gliding");
        fns.put("is_gliding", params -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            if (d == null || !d.mounted) {
                return previous != null ? previous.apply(params) : DoubleValue.ZERO;
            }
            if (MountMotionState.isGliding(pokemon)) {
                return DoubleValue.ONE;
            }
            return previous != null ? previous.apply(params) : DoubleValue.ZERO;
        });
    }

    /**
     * While mounted, AIR wins over LIQUID, and LAND is the remainder; when not mounted, the old
     * function answers, or LAND without one.
     */
    private static void decorateRidingStyle(PokemonEntity pokemon, Map<String, Function<MoParams, Object>> fns) {
        Function<MoParams, Object> previous = fns.get("riding_style");
        fns.put("riding_style", params -> {
            FlightData d = FlightDataProvider.getOrNull(pokemon);
            if (d == null || !d.mounted) {
                return previous != null ? previous.apply(params) : new StringValue("LAND");
            }
            return new StringValue(d.flying || d.takeoff ? "AIR" : (d.swimming ? "LIQUID" : "LAND"));
        });
    }

    /**
     * True only when the first passenger is the client's f_91074_ and FlightData reports mounted;
     * an empty passenger list or a null f_91074_ gives false.
     */
    private static boolean localPilot(PokemonEntity pokemon) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || pokemon.m_20197_().isEmpty() || pokemon.m_20197_().get(0) != mc.f_91074_) {
            return false;
        }
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        return d != null && d.mounted;
    }

    private static float riderForwardOf(PokemonEntity pokemon) {
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        return d == null ? 0f : d.riderForward;
    }

    private static float riderStrafeOf(PokemonEntity pokemon) {
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        return d == null ? 0f : d.riderStrafe;
    }

    private static double inputUpOf(PokemonEntity pokemon) {
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        if (d == null) {
            return 0.0;
        }
        // Up wins when both up and down are set.
        return d.goingUp ? 1.0 : d.goingDown ? -1.0 : 0.0;
    }

    /**
     * Target is 1 while diving in flight or while swimming with m_5842_ true, otherwise 0; the
     * smoothed dive lerps toward it.
     */
    private static float diveTargetOf(PokemonEntity pokemon) {
        FlightData d = FlightDataProvider.getOrNull(pokemon);
        if (d == null || !d.mounted) {
            return 0f;
        }
        boolean flyingDive = (d.flying || d.takeoff) && d.goingDown;
        boolean waterDive = d.swimming && pokemon.m_5842_();
        return flyingDive || waterDive ? 1f : 0f;
    }

    private static float clamp1(float v) {
        return Mth.m_14036_(v, -1f, 1f);
    }

    private static DoubleValue num(double value) {
        return new DoubleValue(value);
    }

    private static DoubleValue bool(boolean value) {
        return new DoubleValue(value);
    }

    // Distance moved this tick, normalised against the configured sprint reference speed
    private static double rideSpeed(PokemonEntity pokemon) {
        // Displacement since the previous position, so the result is a per-tick distance.
        double dx = pokemon.m_20185_() - pokemon.f_19790_;
        double dy = pokemon.m_20186_() - pokemon.f_19791_;
        double dz = pokemon.m_20189_() - pokemon.f_19792_;
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        double reference;
        // Swimming uses diveSpeed when m_5842_ is true and swimSpeed otherwise, times
        // swimSprintMultiplier; all other cases use sprintSpeed.
        if (data != null && data.swimming) {
            double base = pokemon.m_5842_() ? cfg.diveSpeed : cfg.swimSpeed;
            reference = base * cfg.swimSprintMultiplier;
        } else {
            reference = cfg.sprintSpeed;
        }
        // The reference is floored at 0.05 to avoid dividing by zero or by a negative; moving 0.3
        // against a reference of 0.6 gives 0.5, and anything past the reference is clamped to 1.
        return Mth.m_14008_(speed / Math.max(0.05, reference), 0.0, 1.0);
    }
}
