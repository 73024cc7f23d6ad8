package com.dalmedex.flight;

import net.minecraft.world.phys.Vec3;

/**
 * Deriva el modo de vuelo sincronizado ({@code FlightData.syncedFlightMode}) del estado del
 * servidor. El único estado propio es el enganche del planeo en altura, con histéresis para que
 * el modo no parpadee cuando la montura vuela justo en el umbral.
 */
public final class MountFlightStateEvaluator {

    public static final int MODE_NONE = -1;
    public static final int MODE_TAKEOFF = 0;
    public static final int MODE_HOVER = 1;
    public static final int MODE_FLY = 2;
    public static final int MODE_GLIDE = 3;
    public static final int MODE_LANDING = 4;

    /** Below this horizontal speed (blocks per tick) a mount that is not descending hovers. */
    private static final double HOVER_SPEED = 0.05;

    private MountFlightStateEvaluator() {}

    /** Per-mount evaluator state; lives in FlightData and is cleared with the flight. */
    public static final class State {
        /** High-altitude glide latched: set at the enter altitude, cleared below the exit one. */
        boolean highGlide;
        /** Position at the last evaluation: the server zeroes a rider-steered mount's velocity, so its step is measured. */
        Vec3 lastPos;
    }

    /**
     * One tick's snapshot. The mode reads the height above terrain, the velocity and the step
     * from the last evaluated position.
     */
    public record FlightInput(boolean flying,
                              boolean takeoff,
                              boolean hovering,
                              boolean landing,
                              boolean goingUp,
                              boolean goingDown,
                              boolean accelerating,
                              boolean lowAltitudeGlideHint,
                              double x,
                              double y,
                              double z,
                              double heightAboveGround,
                              double glideEnterAltitude,
                              double glideExitAltitude,
                              Vec3 velocity) {
    }

    public static void reset(State state) {
        state.highGlide = false;
        state.lastPos = null;
    }

    /** Modo de vuelo para sincronizar; MODE_NONE cuando la montura no está en el aire. */
    public static int evaluateSyncedMode(State state, FlightInput in) {
        if (!in.flying() && !in.takeoff()) {
            // A new flight starts unlatched, so it never opens in a glide left from the last one.
            reset(state);
            return MODE_NONE;
        }
        // Hysteresis: with enter 40 and exit 30, climbing to 40 latches the glide and it holds
        // down to 30; between the two the previous answer stands.
        if (in.heightAboveGround() >= in.glideEnterAltitude()) {
            state.highGlide = true;
        } else if (in.heightAboveGround() < in.glideExitAltitude()) {
            state.highGlide = false;
        }
        Vec3 v = in.velocity();
        double horizontal = v == null ? 0.0 : Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (state.lastPos != null) {
            horizontal = Math.max(horizontal, Math.hypot(in.x() - state.lastPos.f_82479_, in.z() - state.lastPos.f_82481_));
        }
        state.lastPos = new Vec3(in.x(), in.y(), in.z());
        if (in.takeoff()) return MODE_TAKEOFF;
        if (in.landing()) return MODE_LANDING;
        // A mount holding its place in the air hovers; a falling one is still gliding down.
        if (in.hovering() || (horizontal < HOVER_SPEED && !in.goingDown())) return MODE_HOVER;
        // Near the terrain the caller asks for a surface glide whatever the input.
        if (in.lowAltitudeGlideHint()) return MODE_GLIDE;
        // Climbing or accelerating needs wingbeats even at glide altitude.
        if (in.goingUp() || in.accelerating()) return MODE_FLY;
        return state.highGlide ? MODE_GLIDE : MODE_FLY;
    }
}
