package com.dalmedex.flight;

import com.dalmedex.capability.FlightData;
import com.dalmedex.config.SpeciesFlightConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Water movement for ridden mounts. Diving mounts reuse
 * {@link MountFlightController} with water-specific settings and hold the
 * waterline when surfaced and not diving; surf-only mounts move horizontally
 * at swim speed while a spring keeps them at the water's surface.
 */
public final class MountWaterController {

    /**
     * Per-tick factor on vertical speed when no water surface is found.
     */
    private static final double VERTICAL_DRAG = 0.8;
    /**
     * Fraction of the height error corrected per tick, capped by SURFACE_SEEK_LIMIT. Example: an
     * error of 2.0 gives 0.6, clamped to 0.35.
     */
    private static final double SURFACE_SEEK = 0.3;
    private static final double SURFACE_SEEK_LIMIT = 0.35;
    /**
     * Maximum number of water blocks climbed when looking for the surface.
     */
    private static final int SURFACE_SCAN_LIMIT = 24;
    /** Lerp factor easing the smoothed dive pitch toward the target pitch. */
    private static final float PITCH_SMOOTHING = 0.3f;
    /** Minimum pitch magnitude applied while only the up or only the down key is held. */
    private static final float KEY_PITCH_DEGREES = 25.0f;

    private MountWaterController() {
    }

    /**
     * Convenience overload using the rider's own pitch; equivalent to
     * {@code tick(mount, data, rider, input, config, canDive,
     * rider.m_146909_())}.
     */
    public static void tick(Mob mount, FlightData data, Player rider, Vec3 input,
                            SpeciesFlightConfig config, boolean canDive) {
        tick(mount, data, rider, input, config, canDive, rider.m_146909_());
    }

    /**
     * Drives one tick of water movement. {@code riderPitchDegrees} (negative =
     * looking up, positive = looking down) steers diving when {@code canDive}
     * is true; otherwise the mount only surfs.
     */
    public static void tick(Mob mount, FlightData data, Player rider, Vec3 input,
                            SpeciesFlightConfig config, boolean canDive, float riderPitchDegrees) {
        if (canDive) {
            tickDive(mount, data, rider, input, config, riderPitchDegrees);
        } else {
            tickSurfOnly(mount, data, rider, input, config);
        }
    }

    /**
     * Three-axis diving/swimming via {@link MountFlightController} using the
     * smoothed rider pitch. When not submerged and the rider isn't diving, the
     * mount is held at the waterline. Keeps the rider's air topped up while
     * submerged.
     */
    private static void tickDive(Mob mount, FlightData data, Player rider, Vec3 input,
                                 SpeciesFlightConfig config, float riderPitchDegrees) {
        boolean submerged = mount.m_5842_();
        float pitchRad = resolvePitchRadians(riderPitchDegrees, data);
        // The smoothed pitch is kept in data across ticks. A factor of 0.3 closes 30% of the gap
        // each tick.
        data.smoothedPitchRad = Mth.m_14179_(PITCH_SMOOTHING, data.smoothedPitchRad, pitchRad);

        MountFlightSettings settings = waterSettings(config, data, submerged);
        // The controller runs first so that holdAtWaterline can then override its vertical
        // movement. Reversing the order would lose the waterline hold.
        MountFlightController.tick(mount, data, rider, input, data.smoothedPitchRad, settings, false);

        // Once surfaced, keep the mount at the waterline unless the rider is diving.
        if (!submerged && !wantsToDive(data, input, riderPitchDegrees)) {
            holdAtWaterline(mount, config);
        }

        keepRiderBreathing(rider, submerged);
    }

    /**
     * Whether the rider wants to go under: holding the down key, or looking
     * down steeply while moving forward.
     */
    private static boolean wantsToDive(FlightData data, Vec3 input, float riderPitchDegrees) {
        if (data.goingDown) {
            return true;
        }
        // Looking more than 20 degrees down only counts with forward input (input z) above 0.01.
        return riderPitchDegrees > 20.0f && input.f_82481_ > 0.01;
    }

    /**
     * Springs a surface-riding mount toward the water's top +
     * {@link SpeciesFlightConfig#surfWaterlineOffset}.
     */
    private static void holdAtWaterline(Mob mount, SpeciesFlightConfig config) {
        double surface = surfaceY(mount);
        if (Double.isNaN(surface)) {
            return;
        }
        double error = surface + config.surfWaterlineOffset - mount.m_20186_();
        // Errors under 0.02 are ignored, so the mount doesn't jitter around the target height.
        if (Math.abs(error) < 0.02) {
            return;
        }
        double step = Mth.m_14008_(error * SURFACE_SEEK, -SURFACE_SEEK_LIMIT, SURFACE_SEEK_LIMIT);
        // The mount is moved by step this tick and its vertical velocity is set to step.
        // Horizontal velocity from the controller is kept.
        mount.m_6478_(MoverType.SELF, new Vec3(0.0, step, 0.0));
        Vec3 current = mount.m_20184_();
        mount.m_20334_(current.f_82479_, step, current.f_82481_);
    }

    private static MountFlightSettings waterSettings(SpeciesFlightConfig config, FlightData data,
                                                     boolean submerged) {
        double horizontal = submerged ? config.diveSpeed : config.swimSpeed;
        // A sprint multiplier below 1 is treated as 1, so the maximum is never below the base
        // speed.
        double maxHorizontal = horizontal * Math.max(1.0, config.swimSprintMultiplier);
        // The water multiplier is floored at 0.05, so a zero setting still leaves some
        // acceleration.
        double acceleration = config.flightAcceleration * Math.max(0.05, config.waterAccelerationMultiplier);
        // Drag is capped at 0.5 however large the water multiplier is.
        double drag = Math.min(0.5, config.noInputDrag * Math.max(1.0, config.waterDragMultiplier));
        double vertical = config.diveVerticalSpeed;
        // No upward limit headroom unless submerged.
        double ascendCap = submerged ? vertical * 1.5 : 0.0;
        return new MountFlightSettings(horizontal, maxHorizontal, acceleration, 1.0, acceleration,
                config.strafePower, drag, vertical, vertical, ascendCap, vertical * 1.5, 0.0);
    }

    /**
     * Pitch (degrees, negative = looking up, positive = looking down) converted
     * to radians: the real look pitch, except that holding only the up key
     * forces at least {@link #KEY_PITCH_DEGREES} upward and holding only the
     * down key at least that much downward.
     */
    private static float resolvePitchRadians(float lookPitch, FlightData data) {
        float degrees = lookPitch;
        // With both keys held, or neither, the look pitch is used unchanged. Example: looking 10
        // degrees down with only the up key held gives -25.
        if (data.goingUp && !data.goingDown) {
            degrees = Math.min(degrees, -KEY_PITCH_DEGREES);
        } else if (data.goingDown && !data.goingUp) {
            degrees = Math.max(degrees, KEY_PITCH_DEGREES);
        }
        return (float) Math.toRadians(degrees);
    }

    /** Refills the rider's air while the mount is submerged. */
    public static void keepRiderBreathing(Player rider, boolean submerged) {
        // Air is topped up only while submerged and only when below the maximum.
        if (submerged && rider.m_20146_() < rider.m_6062_()) {
            rider.m_20301_(rider.m_6062_());
        }
    }

    /**
     * Surface-only movement: horizontal movement at swim speed toward the
     * input direction (drag when idle), with the vertical component springing
     * toward the water's top + {@link SpeciesFlightConfig#surfWaterlineOffset}.
     * Clears fall distance for rider and mount.
     */
    private static void tickSurfOnly(Mob mount, FlightData data, Player rider, Vec3 input,
                                     SpeciesFlightConfig config) {
        double horizontal = config.swimSpeed;
        if (data.accelerating) {
            horizontal *= Math.max(1.0, config.swimSprintMultiplier);
        }

        float yawRadians = (float) Math.toRadians(mount.m_146908_());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double rightX = Math.cos(yawRadians);
        double rightZ = Math.sin(yawRadians);
        double forwardInput = input.f_82481_;
        double strafeInput = input.f_82479_;
        boolean hasInput = Math.abs(forwardInput) > 0.01 || Math.abs(strafeInput) > 0.01;

        Vec3 current = mount.m_20184_();
        double newX;
        double newZ;
        if (hasInput) {
            // Strafe is scaled by strafePower before normalizing, so it bends the direction but
            // never the speed. Example: forward 1, strafe 1, power 0.5 steers about 26.6 degrees
            // off forward at full horizontal speed.
            double dirX = forwardX * forwardInput + rightX * strafeInput * config.strafePower;
            double dirZ = forwardZ * forwardInput + rightZ * strafeInput * config.strafePower;
            double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
            double targetX = len > 0.01 ? (dirX / len) * horizontal : 0.0;
            double targetZ = len > 0.01 ? (dirZ / len) * horizontal : 0.0;
            // flightAcceleration sets how far velocity moves toward the target each tick.
            newX = Mth.m_14139_(config.flightAcceleration, current.f_82479_, targetX);
            newZ = Mth.m_14139_(config.flightAcceleration, current.f_82481_, targetZ);
        } else {
            // noInputDrag is the fraction of horizontal speed lost per idle tick. Example: 0.1
            // keeps 90%.
            newX = current.f_82479_ * (1.0 - config.noInputDrag);
            newZ = current.f_82481_ * (1.0 - config.noInputDrag);
        }

        Vec3 velocity = new Vec3(newX, surfVertical(mount, config, current.f_82480_), newZ);
        mount.m_6478_(MoverType.SELF, velocity);
        mount.m_20256_(velocity);

        // Fall distance is cleared every surf tick for both rider and mount.
        rider.f_19789_ = 0.0f;
        mount.f_19789_ = 0.0f;
    }

    private static double surfVertical(Mob mount, SpeciesFlightConfig config, double currentY) {
        double surface = surfaceY(mount);
        if (Double.isNaN(surface)) {
            // No water surface found; just damp the current vertical speed.
            return currentY * VERTICAL_DRAG;
        }
        double error = surface + config.surfWaterlineOffset - mount.m_20186_();
        return Mth.m_14008_(error * SURFACE_SEEK, -SURFACE_SEEK_LIMIT, SURFACE_SEEK_LIMIT);
    }

    /**
     * Y of the water's top surface in the mount's column, scanning upward
     * from the mount's block over up to {@link #SURFACE_SCAN_LIMIT} water
     * blocks; {@code NaN} if the block below the scan end isn't water.
     */
    private static double surfaceY(Mob mount) {
        Level level = mount.m_9236_();
        BlockPos.MutableBlockPos pos = mount.m_20183_().m_122032_();
        // The scan stops at the first non-water block or after 24 steps, and top is the block
        // below where it stopped. In water deeper than the limit this reports a level below the
        // real surface. Starting out of water checks only the block under the mount.
        for (int i = 0; i < SURFACE_SCAN_LIMIT && level.m_6425_(pos).m_205070_(FluidTags.f_13131_); i++) {
            pos.m_122173_(Direction.UP);
        }
        BlockPos top = pos.m_7495_();
        FluidState fluid = level.m_6425_(top);
        if (!fluid.m_205070_(FluidTags.f_13131_)) {
            return Double.NaN;
        }
        // Block Y plus the fluid's own height at that block.
        return top.m_123342_() + fluid.m_76155_(level, top);
    }
}
