package com.dalmedex.flight;

/**
 * Pure planning math for {@link AutoFlightController}: the eased speed target, the climb and
 * liftoff vertical speeds, and the distance-based descent curve. Free of any Minecraft/Cobblemon
 * type.
 */
public final class AutoFlightPlan {
    private AutoFlightPlan() {}

    /** Exponent of the descent glide curve. */
    public static final double GLIDE_MAX_SLOPE = 2.0;

    /** Approach-speed envelope: {@code base} cap plus {@code perBlock} blocks/tick per block remaining. */
    public static final double APPROACH_BASE = 0.15;
    public static final double APPROACH_PER_BLOCK = 0.02;

    /**
     * NaN is not below 0, so Math.min passes it through unchanged.
     */
    public static double clamp01(double t) { return t < 0.0 ? 0.0 : Math.min(1.0, t); }

    /** Bounded smootherstep. */
    public static double smootherstep(double t) {
        t = clamp01(t);
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    /** Bounded cubic Hermite ease (zero slope at both ends). */
    public static double smoothstep(double t) {
        t = clamp01(t);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Speed that still stops within {@code distance} at {@code decel}: {@code v = sqrt(2*decel*d)}. */
    public static double brakeEnvelope(double distance, double decel) {
        // Negative distance or decel is treated as 0, so the envelope is 0.
        return Math.sqrt(2.0 * Math.max(0.0, decel) * Math.max(0.0, distance));
    }

    /**
     * Target speed: never exceed cruise, the brake envelope, or the approach-speed envelope, and
     * never fall below {@code floor}.
     */
    public static double targetSpeed(double cruise, double distance, double decel, double floor) {
        double approach = APPROACH_BASE + APPROACH_PER_BLOCK * Math.max(0.0, distance);
        // The floor wins even over cruise. Example: distance 9, decel 0.02, cruise 1 gives min(1,
        // 0.6, 0.33) = 0.33.
        return Math.max(floor, Math.min(cruise, Math.min(brakeEnvelope(distance, decel), approach)));
    }

    /** Accelerate toward {@code target} by {@code accel}; slow down toward it by {@code brake}. */
    public static double approach(double current, double target, double accel, double brake) {
        // Speeding up and slowing down use separate rates.
        return current < target ? Math.min(target, current + accel) : Math.max(target, current - brake);
    }

    /**
     * Climb speed for the given horizontal speed and climb angle, capped by {@code cap} and eased
     * down as the remaining height shrinks, so the climb flattens into the cruise. Floored by
     * {@code minVy} and never more than the remaining height.
     */
    public static double climbVy(double horizontalSpeed, double angleDeg, double remaining,
                                 double cap, double minVy) {
        if (remaining <= 0.0) return 0.0;
        double ramp = Math.min(cap, horizontalSpeed * Math.tan(Math.toRadians(angleDeg)));
        // The ease zone is at least 3 blocks. Example: cap 0.5 gives a 5-block zone; with 2.5
        // blocks left, smoothstep(0.5) halves the speed.
        double easeZone = Math.max(3.0, cap * 10.0);
        double eased = ramp * smoothstep(remaining / easeZone);
        // minVy overrides the easing, but the final min keeps the speed within the remaining
        // height.
        return Math.min(remaining, Math.max(minVy, eased));
    }

    /**
     * Horizontal distance at which descent begins: {@code 2*height/tan(angle)} (angle at least 5
     * degrees), but never less than {@code minDistance}.
     */
    public static double descentStartDistance(double height, double angleDeg, double minDistance) {
        double tan = Math.tan(Math.toRadians(Math.max(5.0, angleDeg)));
        // glideHeight is steepest at arrival, with slope 2*height/total. The factor 2 makes that
        // final slope equal tan(angle). Example: 45 degrees and a height of 10 start the descent
        // 20 blocks out.
        return Math.max(minDistance, GLIDE_MAX_SLOPE * Math.max(0.0, height) / tan);
    }

    /**
     * Glide height at horizontal distance {@code d} out of {@code total}: {@code height} at the
     * start of the glide, easing down to 0 at the destination.
     */
    public static double glideHeight(double d, double total, double height) {
        if (total <= 1e-6) return 0.0;
        double u = 1.0 - clamp01(d / total);
        // Example: total 20, height 10, d = 10 gives u = 0.5 and 7.5 blocks. The slope is 0 at the
        // glide's start.
        return height * (1.0 - u * u);
    }

    /**
     * Height still gained while an upward speed {@code vy} decays by {@code rate} per tick:
     * vy²/(2*rate). Zero when not rising.
     */
    public static double overshoot(double vy, double rate) {
        if (vy <= 0.0 || rate <= 0.0) return 0.0;
        // Example: vy 0.3 at rate 0.05 gives 0.9 blocks. This is the continuous estimate and
        // ignores per-tick stepping.
        return vy * (vy / rate) / 2.0;
    }

    /**
     * Liftoff vertical speed: a half-sine profile over {@code hopHeight} scaled by {@code peak},
     * with floors so the hop neither starts from nor drops to a standstill.
     */
    public static double liftoffVy(double climbed, double hopHeight, double peak) {
        if (hopHeight <= 1e-6) return 0.0;
        double t = clamp01(climbed / hopHeight);
        // The 0.12 floor on t makes the first tick already move at about 0.37 * peak. The 0.3
        // floor keeps the top of the hop at 0.3 * peak instead of 0.
        return peak * Math.max(0.3, Math.sin(Math.PI * Math.max(0.12, t)));
    }
}
