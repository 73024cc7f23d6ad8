/*
 * Tilts entity models just before they render. A flying PokemonEntity gets pitch and roll taken
 * from its FlightData at the current partial tick. A Player riding such a Pokemon gets the same
 * mount tilt, then a hip lean from RiderLean, then a seat-bone rotation from SeatRotationClient.
 * Each rotation is wrapped between the mount's yaw and its inverse, so it turns about the mount's
 * body axes rather than the world axes. A separate lowest-priority listener feeds the first-person
 * camera roll from CameraFlightRoll.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Applies flight visuals (roll banking and pitch) to the mount and its rider,
 * plus the rider's lean and seat-bone rotation, and feeds the flight roll into
 * the first-person camera.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BankingRenderer {
    private BankingRenderer() {}

    /**
     * Height in blocks above the rider's feet where the lean pivots. The translate up, rotate,
     * translate back pattern below depends on it.
     */
    private static final float SEAT_PIVOT_Y = 0.6f;

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (event.getEntity() instanceof PokemonEntity pe) {
            applyMountBanking(event, pe);
        } else if (event.getEntity() instanceof Player rider) {
            applyRiderBanking(event, rider);
        }
    }

    private static void applyMountBanking(RenderLivingEvent.Pre<?, ?> event, PokemonEntity pe) {
        FlightData fd = FlightDataProvider.getOrNull(pe);
        if (fd == null || !fd.flightVisualsActive()) return;
        float pt = event.getPartialTick();
        float roll = totalRollDegrees(fd, pt);
        float pitch = pitchDegrees(fd, pt);
        // Tilts under 0.01 degrees are skipped so no invisible rotations are pushed onto the pose.
        if (Math.abs(roll) < 0.01f && Math.abs(pitch) < 0.01f) return;
        // Computed from the mount's blended body yaw, turned by 180 degrees into the model frame.
        float yaw = 180f - Mth.m_14189_(pt, pe.f_20884_, pe.f_20883_);
        applyOrientation(event.getPoseStack(), yaw, pitch, roll);
    }

    private static void applyRiderBanking(RenderLivingEvent.Pre<?, ?> event, Player rider) {
        if (!(rider.m_20202_() instanceof PokemonEntity pe)) return;
        FlightData fd = FlightDataProvider.getOrNull(pe);
        // Riders only need the mounted flag here, because the lean below still applies when flight
        // visuals are off.
        if (fd == null || !fd.mounted) return;
        float pt = event.getPartialTick();
        // Yaw comes from the mount rather than the rider, so the rider tilts in the same frame as
        // the Pokemon beneath them.
        float yaw = 180f - Mth.m_14189_(pt, pe.f_20884_, pe.f_20883_);

        // Mount orientation first.
        if (fd.flightVisualsActive()) {
            float roll = totalRollDegrees(fd, pt);
            float pitch = pitchDegrees(fd, pt);
            if (Math.abs(roll) >= 0.01f || Math.abs(pitch) >= 0.01f) {
                // Uses the same rotation the mount receives, so the rider stays seated on the
                // tilted model.
                applyOrientation(event.getPoseStack(), yaw, pitch, roll);
            }
        }

        // Rider lean, even on the ground; pivoted at seat height so it hinges
        // at the hips rather than at the feet.
        float lean = RiderLean.leanDegrees(pe, pt);
        if (Math.abs(lean) >= 0.01f) {
            PoseStack pst = event.getPoseStack();
            // PoseStack operations compose right to left, so the rotation happens around the point
            // 0.6 up. A lean of 10 rotates the body -10 degrees about X, hinged at the hips.
            pst.m_252880_(0f, SEAT_PIVOT_Y, 0f);
            pst.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pst.m_252781_(Axis.f_252529_.m_252977_(-lean));
            pst.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            pst.m_252880_(0f, -SEAT_PIVOT_Y, 0f);
        }

        // Seat-bone rotation last.
        applyBoneRotation(event.getPoseStack(), pe, yaw);
    }

    /**
     * Applies the configured rider bone rotation, if any, in the mount's body
     * yaw frame.
     */
    private static void applyBoneRotation(PoseStack pose, PokemonEntity pe, float yaw) {
        Quaternionf q = SeatRotationClient.riderBoneRotation(
                pe, ProfileResolver.effective(pe));
        // A null result means this profile has no bone rotation, and the pose is left unchanged.
        if (q == null) return;
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_252781_(q);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
    }

    /**
     * Lowest priority means higher-priority camera listeners have already run by the time this
     * sets roll.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Camera roll only applies in first person.
        boolean isFirstPerson = CameraViewState.firstPerson();
        float roll = isFirstPerson
                ? CameraFlightRoll.degrees(Minecraft.m_91087_().f_91074_, (float) event.getPartialTick())
                : 0f;

        // Called every frame, including third person, and throttles itself to one log per second.
        CameraFlightRoll.debugReport(isFirstPerson, roll);

        // A zero roll leaves the event untouched, so roll set by another listener survives.
        if (roll != 0f) {
            event.setRoll(roll);
        }
    }

    /** Visual body roll in degrees. */
    public static float totalRollDegrees(FlightData fd, float pt) {
        return (float) Math.toDegrees(fd.visualRollRadians(pt));
    }

    private static void applyOrientation(PoseStack pose, float yaw, float pitch, float roll) {
        // A NaN or infinite angle would corrupt the pose matrix, so the whole orientation is
        // skipped instead.
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch) || !Float.isFinite(roll)) {
            return;
        }
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        if (Math.abs(pitch) > 0.01f) pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // Roll is applied negated about Z, after pitch, inside the yaw frame.
        if (Math.abs(roll) > 0.01f) pose.m_252781_(Axis.f_252403_.m_252977_(-roll));
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
    }

    public static float pitchDegrees(FlightData fd, float pt) {
        return (float) Math.toDegrees(fd.visualPitchRadians(pt));
    }
}
