package com.dalmedex.flight;

/**
 * Pure math for the approach (slide-in) animation.
 *
 * <p>A body starts at {@code start} and is moved toward an arrival position over a fixed number
 * of ticks:</p>
 * <ul>
 *   <li>progress follows the minimum-jerk (smootherstep) polynomial — zero velocity <em>and</em>
 *       zero acceleration at both spawn and arrival, so motion eases in and settles;</li>
 *   <li>an optional sine-shaped lateral bulge gives an arc instead of a dead-straight line;</li>
 *   <li>each step is computed from the body's current position and clamped, so it corrects
 *       toward the path instead of snapping.</li>
 * </ul>
 *
 * <p>All methods are free of Minecraft types. Coordinates are represented as {@link V3}.</p>
 */
public final class ApproachPath {

    /** Tiny immutable 3-vector. */
    public record V3(double x, double y, double z) {
        /**
         * Returns a new vector; neither operand is modified, so shared start and arrival values
         * stay intact.
         */
        public V3 add(V3 o) { return new V3(x + o.x, y + o.y, z + o.z); }
        public V3 sub(V3 o) { return new V3(x - o.x, y - o.y, z - o.z); }
        public V3 scale(double s) { return new V3(x * s, y * s, z * s); }
        public double length() { return Math.sqrt(x * x + y * y + z * z); }
        /**
         * Ignores y. desired() uses it so the bulge only depends on the ground-plane run.
         */
        public double horizontalLength() { return Math.sqrt(x * x + z * z); }
    }

    // Vanilla-style gravity and drag used by predict.
    public static final double GRAVITY = 0.08;
    /**
     * Applied in predict() after gravity, so the fall speed is multiplied by 0.98 each tick.
     */
    public static final double DRAG = 0.98;
    /** Terminal vertical speed (blocks/tick, negative = falling). */
    public static final double TERMINAL = -3.92;

    private final V3 start;
    private final int duration;
    private final double swoopSide;
    private final double swoopAmplitude;
    private final double maxStep;

    /**
     * @param start           spawn position
     * @param durationTicks   total slide-in duration in ticks (clamped to at least 1)
     * @param swoopSide       lateral-bulge side: only the sign is used, 0 = straight
     * @param swoopAmplitude  maximum perpendicular bulge in blocks (only applied when side != 0)
     * @param maxStep         clamp on the per-tick displacement (at least 0.05)
     */
    public ApproachPath(V3 start, int durationTicks, double swoopSide, double swoopAmplitude,
                        double maxStep) {
        this.start = start;
        this.duration = Math.max(1, durationTicks);
        // Only the sign is kept: any positive value bulges one way, any negative value the other,
        // and 0 disables the bulge.
        this.swoopSide = Math.signum(swoopSide);
        this.swoopAmplitude = Math.max(0.0, swoopAmplitude);
        // A floor of 0.05 means step() always moves at least a little per tick while the body is
        // off the path.
        this.maxStep = Math.max(0.05, maxStep);
    }

    public int duration() {
        return duration;
    }

    public V3 start() {
        return start;
    }

    /** Minimum-jerk (smootherstep) progress: 0 velocity and 0 acceleration at both ends. */
    public static double minimumJerk(double u) {
        double t = Math.max(0.0, Math.min(1.0, u));
        // Example: u = 0.5 gives 0.125 * 4 = 0.5. The slope 30t²(1-t)² peaks at 1.875 here, which
        // is the factor used in feasibleSpawnDistance.
        return t * t * t * (10.0 + t * (-15.0 + 6.0 * t));
    }

    /**
     * Desired position at a given tick. Interpolates from {@code start} to {@code arrival} with
     * minimum-jerk progress, plus an optional sine-shaped lateral bulge perpendicular to the
     * start→arrival line.
     */
    public V3 desired(int tick, V3 arrival) {
        // Ticks past the duration clamp to u = 1, so desired() keeps returning the arrival spot.
        double u = Math.max(0.0, Math.min(1.0, tick / (double) duration));
        double p = minimumJerk(u);
        V3 line = start.add(arrival.sub(start).scale(p));
        if (swoopSide == 0.0 || swoopAmplitude <= 0.0) {
            return line;
        }
        V3 d = arrival.sub(start);
        double h = d.horizontalLength();
        if (h < 1.0e-3) {
            // Below 1e-3 the horizontal direction cannot be normalised, so the straight line is
            // used.
            return line; // nothing to bulge around on a (nearly) vertical path
        }
        // Horizontal perpendicular (rotate the direction 90°); the bulge follows a half sine over
        // the approach and is capped to a fraction of the run so close-range arcs stay gentle.
        double px = -d.z() / h;
        double pz = d.x() / h;
        // Example: a 10-block horizontal run allows at most a 2-block bulge, whatever
        // swoopAmplitude is.
        double amplitude = Math.min(swoopAmplitude, h * 0.2);
        // sin(pi*u) is 0 at u = 0 and u = 1, so the arc still begins at start and ends at arrival.
        // The widest point is at mid-time.
        double s = Math.sin(Math.PI * u) * amplitude * swoopSide;
        // The bulge is horizontal only, so y follows the straight line.
        return new V3(line.x() + px * s, line.y(), line.z() + pz * s);
    }

    /**
     * Incremental position step toward the desired spot, computed from the body's
     * {@code current} position and clamped to {@link #maxStep}. Returns the displacement to apply
     * this tick.
     */
    public V3 step(int tick, V3 current, V3 arrival) {
        // The target is measured from the current position rather than the previous target, so
        // drift or collisions are corrected on later ticks.
        V3 d = desired(tick, arrival).sub(current);
        double len = d.length();
        if (len > maxStep) {
            d = d.scale(maxStep / len);
        }
        return d;
    }

    /**
     * Predicts an entity's position {@code ticksAhead} ticks from now (capped by
     * {@code maxLeadTicks}): horizontal motion is linear, and when airborne the vertical motion
     * follows the gravity/drag model.
     */
    public static V3 predict(V3 position, V3 velocity, int ticksAhead, boolean airborne,
                             int maxLeadTicks) {
        // A negative ticksAhead yields 0, so the position is returned unchanged.
        int n = Math.max(0, Math.min(ticksAhead, maxLeadTicks));
        // Horizontal velocity gets no drag, so the prediction runs ahead of a body that is really
        // slowing.
        double x = position.x() + velocity.x() * n;
        double z = position.z() + velocity.z() * n;
        double y = position.y();
        if (airborne) {
            double vy = velocity.y();
            for (int i = 0; i < n; i++) {
                // The position moves by the current speed before gravity is applied. With vy = 0
                // the first tick leaves y unchanged, and vy then becomes -0.0784.
                y += vy;
                vy = Math.max(TERMINAL, (vy - GRAVITY) * DRAG);
            }
        }
        return new V3(x, y, z);
    }

    /**
     * Clamps a desired spawn distance to what the body can cross within the slide-in.
     * Travelling at {@code maxSpeed} for {@code durationTicks}, a body covers
     * {@code maxSpeed * duration} blocks; a minimum-jerk profile peaks at 1.875x its mean speed,
     * so the distance is divided by that factor. The result is never below 2 blocks.
     *
     * @param wanted        the distance the caller would like to spawn at
     * @param maxSpeed      the maximum speed (blocks/tick)
     * @param durationTicks the slide-in duration
     */
    public static double feasibleSpawnDistance(double wanted, double maxSpeed,
                                               int durationTicks) {
        // Example: maxSpeed 0.5 over 40 ticks covers 20 blocks on average, so 20 / 1.875 ≈ 10.7
        // blocks keeps the peak speed within 0.5.
        double cap = Math.max(0.1, maxSpeed) * Math.max(1, durationTicks) / 1.875; // minimum-jerk peak factor
        // The 2-block floor wins over the cap, so very short or slow slide-ins may need more than
        // maxSpeed.
        return Math.max(2.0, Math.min(wanted, cap));
    }
}
