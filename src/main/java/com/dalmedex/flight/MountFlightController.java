package com.dalmedex.flight;

import com.dalmedex.capability.FlightData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Computes and applies the ride-flight velocity for a mount, including the pitch-driven dive
 * speed boost.
 */
public final class MountFlightController {

    private MountFlightController() {}

    /**
     * Applies one tick of mount ride flight velocity.
     *
     * @param mount manual-controlled mount
     * @param data active flight state
     * @param rider player mounted atop the Pokémon
     * @param input rider movement local input
     * @param pitchRadians camera pitch converted to radians
     * @param settings baked server movement values
     * @param takeoffBoostActive true only during a live takeoff
     */
    public static void tick(
        Mob mount,
        FlightData data,
        Player rider,
        Vec3 input,
        float pitchRadians,
        MountFlightSettings settings,
        boolean takeoffBoostActive
    ) {
        // The throttle is stored on data inside this call, so the next tick resumes from this
        // tick's speed.
        Vec3 velocity = computeVelocity(mount, data, input, pitchRadians, settings, takeoffBoostActive);
        mount.m_6478_(MoverType.SELF, velocity);
        mount.m_20256_(velocity);
        rider.f_19789_ = 0;
        mount.f_19789_ = 0;
    }

    /**
     * Blends toward a target velocity while there is input, and coasts with drag without it; then
     * applies vertical thrust and vertical limits.
     */
    private static Vec3 computeVelocity(
        Mob mount,
        FlightData data,
        Vec3 input,
        float pitchRadians,
        MountFlightSettings settings,
        boolean takeoffBoostActive
    ) {
        double forwardInput = input.f_82481_;
        double strafeInput = input.f_82479_;
        boolean hasInput = Math.abs(forwardInput) > 0.01d || Math.abs(strafeInput) > 0.01d;
        double diveIntensity = diveIntensity(pitchRadians);
        boolean diving = forwardInput > 0.01d && diveIntensity > 0.0d;
        double currentFlightSpeed = tickThrottle(data, hasInput, forwardInput, diveIntensity, settings);
        // Saved before use so dive-built speed carries across ticks. tickThrottle caps it against
        // the current settings on the next read.
        data.riderFlightThrottle = currentFlightSpeed;

        float yawRadians = (float) Math.toRadians(mount.m_146908_());
        // Yaw and pitch give a unit forward vector, since cos²+sin² = 1 at each level. The right
        // vector stays level (Y = 0).
        double forwardXZ = Math.cos(pitchRadians);
        double forwardX = -Math.sin(yawRadians) * forwardXZ;
        double forwardY = -Math.sin(pitchRadians);
        double forwardZ = Math.cos(yawRadians) * forwardXZ;
        double rightX = Math.cos(yawRadians);
        double rightZ = Math.sin(yawRadians);

        double targetDirX = forwardX * forwardInput + rightX * strafeInput * settings.strafePower();
        // Vertical weight 1.35 lets pitch steer climb and descent harder than the horizontal
        // parts; the later normalisation keeps total speed unchanged.
        double targetDirY = forwardY * forwardInput * 1.35d;
        double targetDirZ = forwardZ * forwardInput + rightZ * strafeInput * settings.strafePower();
        double dirLength = Math.sqrt(
            targetDirX * targetDirX
                + targetDirY * targetDirY
                + targetDirZ * targetDirZ
        );

        Vec3 current = mount.m_20184_();
        Vec3 velocity;
        // Normalising stops diagonal input from going faster than currentFlightSpeed. For example,
        // forward 1 with strafe 1 at strafePower 0.5 gives length √1.25 ≈ 1.118, scaled back to 1.
        // The 0.01 floor avoids dividing by a near-zero length.
        if (hasInput && dirLength > 0.01d) {
            targetDirX /= dirLength;
            targetDirY /= dirLength;
            targetDirZ /= dirLength;
            Vec3 targetVelocity = new Vec3(
                targetDirX * currentFlightSpeed,
                targetDirY * currentFlightSpeed,
                targetDirZ * currentFlightSpeed
            );
            // Diving uses its own blend rate so the dive responds at a different pace than level
            // flight.
            double acceleration = diving ? settings.diveAcceleration() : settings.flightAcceleration();
            velocity = new Vec3(
                Mth.m_14139_(acceleration, current.f_82479_, targetVelocity.f_82479_),
                Mth.m_14139_(acceleration, current.f_82480_, targetVelocity.f_82480_),
                Mth.m_14139_(acceleration, current.f_82481_, targetVelocity.f_82481_)
            );
        } else {
            velocity = current.m_82490_(1.0d - settings.noInputDrag());
            // Tiny leftover velocity is dropped to zero so the mount comes fully to rest instead
            // of drifting.
            if (velocity.m_82556_() < 1.0E-4d) {
                velocity = Vec3.f_82478_;
            }
        }

        double vertical = velocity.f_82480_;
        // While diving, up and down thrust are ignored so they do not fight the dive. Up takes
        // priority over down.
        if (!diving) {
            if (takeoffBoostActive && data.goingUp) {
                // During takeoff, upward speed never falls below 0.2, even if velocity was
                // pointing down.
                vertical = Math.max(vertical + settings.takeoffBoost(), 0.2d);
            } else if (data.goingUp) {
                vertical += settings.ascendThrust();
            } else if (data.goingDown) {
                vertical -= settings.descendThrust();
            }
        }
        // Let a dive exceed the normal descent limit, up to the current flight speed.
        double downwardLimit = diving ? Math.max(settings.descendSpeedLimit(), currentFlightSpeed) : settings.descendSpeedLimit();
        // Example: with descendSpeedLimit 0.5 and throttle 1.2, a dive may fall at up to 1.2.
        vertical = Mth.m_14008_(vertical, -downwardLimit, settings.verticalSpeedLimit());
        return new Vec3(velocity.f_82479_, vertical, velocity.f_82481_);
    }

    private static final float DIVE_START_ANGLE_DEG = 30f;
    private static final float DIVE_ANGLE_RANGE_DEG = 40f;
    /** Fraction of the diving acceleration that adds stored throttle energy per tick. */
    private static final double DIVE_PITCH_GAIN_SCALE = 0.16d;
    /** Ticks the dive-built speed is held after the dive ends while forward input continues. */
    public static final int DIVE_EXIT_BOOST_HOLD_TICKS = 60;
    private static final double OVERDRIVE_BLEED_SCALE = 0.035d;
    private static final double GLIDE_BLEED_SCALE = 0.025d;

    /**
     * Advances and returns the rider-controlled flight throttle. Diving raises it above the normal
     * target speed up to a pitch-dependent cap; after a dive the extra speed is held while the hold
     * ticks last and forward input continues, otherwise it bleeds back toward the normal target.
     * Without input the throttle decays by the no-input drag.
     */
    private static double tickThrottle(
        FlightData data,
        boolean hasInput,
        double forwardInput,
        double diveIntensity,
        MountFlightSettings settings
    ) {
        double boost = FireworkBoost.speedMultiplier(data) * BlockSmash.speedMultiplier(data);
        double baseTarget = (data.accelerating ? settings.sprintSpeed() : settings.baseSpeed()) * boost;
        // Uses the larger of baseTarget and sprintSpeed, so a boosted target still leaves dive
        // headroom above it.
        double maxOverdrive = Math.max(baseTarget, settings.sprintSpeed()) * settings.diveSpeedMultiplier();
        double throttle = Mth.m_14008_(data.riderFlightThrottle, 0.0d, maxOverdrive);

        boolean forwardActive = forwardInput > 0.01d;
        boolean diving = forwardActive && diveIntensity > 0.0d;
        if (hasInput) {
            if (throttle <= 0.0d) {
                // Starting from rest jumps straight to the target speed instead of ramping up from
                // zero.
                throttle = baseTarget;
            } else if (throttle < baseTarget) {
                throttle = Mth.m_14139_(Mth.m_14008_(settings.flightAcceleration(), 0.0d, 1.0d), throttle, baseTarget);
            }
            if (diving) {
                // Refresh the hold so dive-built speed survives a short pull-out.
                data.riderDiveBoostHoldTicks = DIVE_EXIT_BOOST_HOLD_TICKS;
                // The cap runs from baseTarget at intensity 0 to maxOverdrive at intensity 1.
                double situationalCap = Mth.m_14139_(diveIntensity, baseTarget, maxOverdrive);
                // Example: baseTarget 1.0, diveAcceleration 0.5, intensity 1 gives 1.0 × 0.5 ×
                // 0.16 = 0.08 added per tick.
                double pitchGain = baseTarget * settings.diveAcceleration() * DIVE_PITCH_GAIN_SCALE * diveIntensity;
                if (throttle < situationalCap) {
                    throttle = Math.min(situationalCap, throttle + pitchGain);
                }
            } else if (throttle > baseTarget) {
                // Early return keeps the overdrive unchanged while the hold lasts and forward
                // input continues.
                if (forwardActive && data.riderDiveBoostHoldTicks > 0) {
                    return Mth.m_14008_(throttle, 0.0d, maxOverdrive);
                }
                // Example: baseTarget 1.0 bleeds 0.035 per tick until it returns to baseTarget.
                double bleed = baseTarget * OVERDRIVE_BLEED_SCALE;
                throttle = Math.max(baseTarget, throttle - bleed);
            } else if (!data.accelerating && throttle > 0.0d) {
                double bleed = baseTarget * GLIDE_BLEED_SCALE;
                throttle = Math.max(0.0d, throttle - bleed);
            }
            return Mth.m_14008_(throttle, 0.0d, maxOverdrive);
        }

        // No input: carry the built-up speed decelerating toward rest.
        return Math.max(0.0d, throttle - settings.noInputDrag());
    }

    /** Dive intensity from camera pitch. Positive (nose below the horizon) is a dive path. */
    public static double diveIntensity(float pitchRadians) {
        // Example: 50° gives (50 − 30) / 40 = 0.5. 30° maps to 0 and 70° maps to 1.
        double pitchDegrees = Math.toDegrees(pitchRadians);
        double normalizedPitch = (pitchDegrees - DIVE_START_ANGLE_DEG)
            / DIVE_ANGLE_RANGE_DEG;
        return Mth.m_14008_(normalizedPitch, 0.0d, 1.0d);
    }
}
