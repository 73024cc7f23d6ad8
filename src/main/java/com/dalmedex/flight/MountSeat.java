package com.dalmedex.flight;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Pure geometry helpers for mount riding: passenger positioning in the
 * various seat frames, plus dismount search/placement. Every method receives
 * exactly the entity, vectors or target position it needs and returns or
 * applies the result to the passenger via a {@link Entity.MoveFunction}.
 *
 * <p>Seat frames:
 * <ul>
 *   <li><b>centered</b> — passenger sits at the mount's position, lifted by a
 *       seat height: {@link #positionCenteredRider}.</li>
 *   <li><b>offset</b> — passenger offset rigidly from the mount by a fixed
 *       {@code (sideways, height, forward)} triple, rotated about yaw only:
 *       {@link #positionOffsetRider}.</li>
 *   <li><b>local-offset</b> — passenger offset by a vector that is optionally
 *       rolled and pitched about the mount's yaw-aligned axes around a pivot
 *       height: {@link #positionLocalOffsetRider}.</li>
 *   <li><b>anchored</b> — passenger follows a world-space anchor position:
 *       {@link #positionAnchoredRider}.</li>
 * </ul>
 *
 * <p>Dismount: {@link #findRadialGroundDismount} searches outward around the
 * mount for a clear landing spot and falls back to straight ahead.
 */
public final class MountSeat {

    private MountSeat() {
    }

    /**
     * Seats {@code passenger} at the mount's position, lifted by
     * {@code seatYOffset} plus the passenger's own
     * {@link Entity#m_6049_() riding offset}.
     */
    public static void positionCenteredRider(Entity mount, Entity passenger, Entity.MoveFunction moveFunction,
                                             double seatYOffset) {
        // A null passenger, or one that fails the mount's check, is left where it is and the move
        // function is never called.
        if (passenger == null || !mount.m_20363_(passenger)) {
            return;
        }
        double x = mount.m_20185_();
        double y = mount.m_20186_() + seatYOffset + passenger.m_6049_();
        double z = mount.m_20189_();
        moveFunction.m_20372_(passenger, x, y, z);
    }

    /**
     * Seats {@code passenger} at a fixed {@code (sidewaysOffset, heightOffset,
     * frontwardOffset)} from {@code mount}, rotated about the up axis by the
     * mount's yaw.
     */
    public static void positionOffsetRider(Entity mount, Entity passenger, Entity.MoveFunction moveFunction,
                                           double sidewayOffset, double heightOffset, double frontwardOffset) {
        if (passenger == null || !mount.m_20363_(passenger)) {
            return;
        }
        // Yaw is in degrees, and only yaw is applied, so mount pitch and roll never tilt the seat.
        // Example: yaw 90, sideways 0, forward 1 gives worldX = -1 and worldZ ≈ 0.
        float yawRad = (float) Math.toRadians(mount.m_146908_());
        double worldX = sidewayOffset * Math.cos(yawRad) - frontwardOffset * Math.sin(yawRad);
        double worldZ = sidewayOffset * Math.sin(yawRad) + frontwardOffset * Math.cos(yawRad);
        double x = mount.m_20185_() + worldX;
        double y = mount.m_20186_() + heightOffset + passenger.m_6049_();
        double z = mount.m_20189_() + worldZ;
        moveFunction.m_20372_(passenger, x, y, z);
    }

    /**
     * Seats {@code passenger} at {@code seatOffset} from the mount after
     * applying optional roll (about the mount's forward axis) and pitch (about
     * its right axis) around {@code pivotY}; see {@link #rotatedSeatOffset}.
     */
    public static void positionLocalOffsetRider(Entity mount, Entity passenger, Entity.MoveFunction moveFunction,
                                                Vec3 seatOffset, float rollRadians, float pitchRadians, double pivotY) {
        if (passenger == null || !mount.m_20363_(passenger)) {
            return;
        }
        // Unlike the centered and offset frames, the passenger's own riding offset is not added
        // here, so seatOffset.y must already hold the full seat height.
        Vec3 offset = rotatedSeatOffset(seatOffset, mount.m_146908_(), rollRadians, pitchRadians, pivotY);
        moveFunction.m_20372_(passenger, mount.m_20185_() + offset.f_82479_,
                mount.m_20186_() + offset.f_82480_, mount.m_20189_() + offset.f_82481_);
    }

    /**
     * Pure-vector helper for {@link #positionLocalOffsetRider}: rotates
     * {@code seatOffset} by roll and then pitch around a pivot at
     * {@code pivotY}, skipping negligible angles.
     */
    public static Vec3 rotatedSeatOffset(Vec3 seatOffset, float mountYaw, float rollRadians, float pitchRadians,
                                         double pivotY) {
        Vec3 offset = seatOffset;
        // Angles of 0.0005 rad or less are skipped, so near-zero input returns seatOffset
        // unchanged. Roll is applied before pitch, and the two don't commute, so swapping these
        // blocks moves the seat whenever both angles are set.
        if (Math.abs(rollRadians) > 0.0005f) {
            // The offset is shifted down by pivotY, rotated, then shifted back, so it rotates
            // around (0, pivotY, 0) rather than the mount's origin.
            offset = rotateAboutForwardAxis(offset.m_82492_(0.0, pivotY, 0.0), mountYaw, rollRadians)
                    .m_82520_(0.0, pivotY, 0.0);
        }
        if (Math.abs(pitchRadians) > 0.0005f) {
            // Pitch is negated before it is used, while roll is passed as given.
            offset = rotateAboutRightAxis(offset.m_82492_(0.0, pivotY, 0.0), mountYaw, -pitchRadians)
                    .m_82520_(0.0, pivotY, 0.0);
        }
        return offset;
    }

    /**
     * Seats {@code passenger} so it tracks {@code anchorWorldPos}: the anchor's
     * offset from the mount's previous-tick position is expressed in the
     * mount's previous-tick yaw frame, then re-expressed in its current yaw
     * frame around its current position. Falls back to
     * {@link #positionCenteredRider} when no anchor exists.
     */
    public static void positionAnchoredRider(Entity mount, Entity passenger, Entity.MoveFunction moveFunction,
                                             double seatYOffset, Vec3 anchorWorldPos, double anchorYOffset) {
        if (passenger == null || !mount.m_20363_(passenger)) {
            return;
        }
        if (anchorWorldPos == null) {
            positionCenteredRider(mount, passenger, moveFunction, seatYOffset);
            return;
        }

        // The offset is taken from the previous-tick position and yaw, so an anchor recorded last
        // tick maps to the same seat point after the mount moves and turns.
        Vec3 mountOldPos = new Vec3(mount.f_19790_, mount.f_19791_, mount.f_19792_);
        Vec3 worldOffset = anchorWorldPos.m_82546_(mountOldPos);

        // The two rotations add up to a turn by (current yaw - previous yaw). If the yaw didn't
        // change they cancel, and the passenger lands at the current position plus the unrotated
        // world offset.
        double oldYawRad = Math.toRadians(-mount.f_19859_);
        double cosOld = Math.cos(oldYawRad);
        double sinOld = Math.sin(oldYawRad);
        double localX = worldOffset.f_82479_ * cosOld - worldOffset.f_82481_ * sinOld;
        double localY = worldOffset.f_82480_;
        double localZ = worldOffset.f_82479_ * sinOld + worldOffset.f_82481_ * cosOld;

        double currentYawRad = Math.toRadians(-mount.m_146908_());
        double cosCurrent = Math.cos(currentYawRad);
        double sinCurrent = Math.sin(currentYawRad);
        double currentWorldX = localX * cosCurrent + localZ * sinCurrent;
        double currentWorldZ = -localX * sinCurrent + localZ * cosCurrent;

        // Yaw turns about the vertical axis only, so localY passes through unchanged, and
        // anchorYOffset is added only to the height.
        Vec3 currentPos = mount.m_20182_()
                .m_82520_(currentWorldX, localY + anchorYOffset, currentWorldZ);
        moveFunction.m_20372_(passenger, currentPos.f_82479_, currentPos.f_82480_, currentPos.f_82481_);
    }

    /**
     * Resets the passenger's fall distance and returns a clear ground spot
     * around {@code mount} (see {@link #findNearbyGround}), or a point
     * {@code fallbackForwardDistance} ahead of the mount if none is found.
     */
    public static Vec3 findRadialGroundDismount(LivingEntity passenger, Entity mount, double[] radii, int[] angles,
                                                int maxDropBelowMount, double fallbackForwardDistance) {
        // Fall distance is cleared whether or not a ground spot is found.
        passenger.f_19789_ = 0.0f;
        Vec3 ground = findNearbyGround(mount, radii, angles, maxDropBelowMount);
        return ground != null ? ground : forwardDismount(passenger, mount, fallbackForwardDistance);
    }

    /**
     * Scans downward at each radius/angle around {@code mount} for the first
     * spot with a solid block below and a collision-free, fluid-free block
     * above it. Returns null if nothing clear is found.
     */
    public static Vec3 findNearbyGround(Entity mount, double[] radii, int[] angles, int maxDropBelowMount) {
        Level level = mount.m_9236_();
        Vec3 base = mount.m_20182_();
        // Radii are the outer loop: every angle at one radius is tried before the next radius. The
        // first hit wins, so array order sets priority. An empty radii or angles array returns
        // null right away.
        for (double radius : radii) {
            for (int angle : angles) {
                // Angles are degrees relative to the mount's yaw. Angle 0 points along (cos yaw,
                // sin yaw), the axis the rotation helpers use as right, not forward.
                double yawRad = Math.toRadians(mount.m_146908_() + angle);
                double cx = base.f_82479_ + Math.cos(yawRad) * radius;
                double cz = base.f_82481_ + Math.sin(yawRad) * radius;
                // The scan starts one block above the mount's feet and steps down. Example: mount
                // at y 64.3 with maxDropBelowMount 4 checks y 65 down to 61. A negative max checks
                // nothing.
                int startY = (int) Math.floor(base.f_82480_ + 1.0);
                for (int dy = 0; dy <= maxDropBelowMount; dy++) {
                    int y = startY - dy;
                    BlockPos pos = new BlockPos((int) Math.floor(cx), y, (int) Math.floor(cz));
                    if (level.m_151570_(pos)) {
                        continue;
                    }
                    BlockPos below = pos.m_7495_();
                    if (!level.m_46805_(pos) || !level.m_46805_(below)) {
                        continue;
                    }
                    BlockState belowState = level.m_8055_(below);
                    BlockState atState = level.m_8055_(pos);
                    // The block below must be non-air with a non-empty collision shape. At the
                    // spot itself only one block is checked for an empty collision shape and an
                    // empty fluid state.
                    boolean solidBelow = !belowState.m_60795_()
                            && !belowState.m_60812_(level, below).m_83281_();
                    boolean spaceFree = atState.m_60812_(level, pos).m_83281_();
                    boolean fluidOk = atState.m_60819_().m_76178_();
                    if (solidBelow && spaceFree && fluidOk) {
                        // The result is the block's horizontal center, lifted 0.05 above that
                        // block's floor.
                        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fallback dismount target: a point {@code distance} blocks ahead of the
     * mount along its view vector. Also zeroes the passenger's fall distance.
     */
    public static Vec3 forwardDismount(LivingEntity passenger, Entity mount, double distance) {
        passenger.f_19789_ = 0.0f;
        // This point is not checked for blocks or ground, and it follows the view vector's
        // vertical part too.
        return mount.m_20182_().m_82549_(mount.m_20252_(1.0f).m_82490_(distance));
    }

    /**
     * Rodrigues rotation of {@code v} about the horizontal forward axis at
     * yaw {@code yawDegrees} by {@code angleRadians}.
     */
    public static Vec3 rotateAboutForwardAxis(Vec3 v, float yawDegrees, float angleRadians) {
        // This forward axis (-sin yaw, cos yaw) matches the forward vector in the surf movement.
        // The right axis below is perpendicular to it.
        double yaw = Math.toRadians(yawDegrees);
        double kx = -Math.sin(yaw);
        double kz = Math.cos(yaw);
        return rodrigues(v, kx, kz, angleRadians);
    }

    /**
     * Rodrigues rotation of {@code v} about the horizontal right axis
     * (perpendicular to the forward axis at yaw {@code yawDegrees}) by
     * {@code angleRadians}.
     */
    public static Vec3 rotateAboutRightAxis(Vec3 v, float yawDegrees, float angleRadians) {
        double yaw = Math.toRadians(yawDegrees);
        double kx = Math.cos(yaw);
        double kz = Math.sin(yaw);
        return rodrigues(v, kx, kz, angleRadians);
    }

    /**
     * Rodrigues' formula for a unit axis k = (kx, 0, kz): v cos + (k × v) sin + k (k·v)(1 - cos),
     * with the ky terms dropped. Both callers build k from a sine and cosine, so it is unit
     * length. Example: k = (0, 0, 1), v = (1, 0, 0), angle π/2 gives (0, 1, 0).
     */
    private static Vec3 rodrigues(Vec3 v, double kx, double kz, float angleRadians) {
        double cos = Math.cos(angleRadians);
        double sin = Math.sin(angleRadians);
        double dot = kx * v.f_82479_ + kz * v.f_82481_;
        double cx = -kz * v.f_82480_;
        double cy = kz * v.f_82479_ - kx * v.f_82481_;
        double cz = kx * v.f_82480_;
        return new Vec3(
                v.f_82479_ * cos + cx * sin + kx * dot * (1.0 - cos),
                v.f_82480_ * cos + cy * sin,
                v.f_82481_ * cos + cz * sin + kz * dot * (1.0 - cos));
    }
}
