/*
 * Draws reins for each player riding a mounted Pokemon whose config enables them, and poses those
 * riders' empty arms to match. onRenderLevel runs once per frame at the after-particles stage and
 * shifts the pose stack into camera-relative space. For each player it computes a hand point from
 * the rider's body yaw and the mount's roll and pitch, and an anchor from the cf_rein locator or a
 * size-based fallback. drawCord then lays a sagging line between the two as camera-facing quads on
 * the WING_TRAIL buffer, which is flushed once after all players. applyArmPose reads the smoothed
 * lateral, gallop and brake values that ReinsState advances each tick.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.MountSeat;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws reins as a quad-based cord from each free hand of the rider to the mount's
 * {@code cf_rein} locator.
 */
@Mod.EventBusSubscriber(modid = "dalmedex",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReinsRenderer {

    /**
     * Number of straight pieces per cord; drawCord samples SEGMENTS + 1 points, so 12 gives 13
     * points and 12 quads.
     */
    private static final int SEGMENTS = 12;
    /**
     * Hand attachment in the rider's frame before rotation: HAND_SIDE sideways (negated for the
     * right hand), HAND_UP above the player position and HAND_FWD forward along the body yaw.
     */
    private static final double HAND_SIDE = 0.32;
    private static final double HAND_UP = 1.15;
    private static final double HAND_FWD = 0.45;

    private ReinsRenderer() {}

    /** Poses the empty-handed rider's arms as if holding the reins. */
    public static void applyArmPose(HumanoidModel<?> model, Player player, float partialTick) {
        // When reins are inactive the model is left untouched, so the normal arm pose applies; a
        // config strength s at or below zero also disables the pose.
        if (model == null || player == null || !active(player)) return;
        double s = DalmeDexConfig.reinsArmMotion();
        if (s <= 0.0) return;
        float lat = ReinsState.lateral(partialTick);
        float gal = ReinsState.gallop(partialTick);
        float brk = ReinsState.brake(partialTick);
        // Angles are in radians: a fixed -62 degree base plus lateral, gallop and brake terms
        // scaled by s; e.g. s = 1 with full brake and no other input gives -62 + 34 = -28 degrees.
        float baseX = (float) Math.toRadians(-62.0);
        float latAmt = (float) Math.toRadians(22.0 * s);
        float gallopAmt = (float) Math.toRadians(-38.0 * s);
        float brakeAmt = (float) Math.toRadians(34.0 * s);

        // Lateral is added on the left arm and subtracted on the right, so steering moves the arms
        // in opposite directions; brake also spreads them by 8 degrees each on the third axis,
        // with opposite signs.
        if (ReinsState.handFree(player, false)) { // left
            model.f_102812_.f_104203_ = baseX + lat * latAmt + gal * gallopAmt + brk * brakeAmt;
            model.f_102812_.f_104204_ = 0.0F;
            model.f_102812_.f_104205_ = (float) Math.toRadians(-6.0) - brk * (float) Math.toRadians(8.0);
        }
        if (ReinsState.handFree(player, true)) { // right
            model.f_102811_.f_104203_ = baseX - lat * latAmt + gal * gallopAmt + brk * brakeAmt;
            model.f_102811_.f_104204_ = 0.0F;
            model.f_102811_.f_104205_ = (float) Math.toRadians(6.0) + brk * (float) Math.toRadians(8.0);
        }

        // For a PlayerModel, two further parts are updated from the right and left arm; this has
        // to follow the angle assignments above so those parts take the new pose.
        if (model instanceof PlayerModel<?> pm) {
            pm.f_103375_.m_104315_(pm.f_102811_);
            pm.f_103374_.m_104315_(pm.f_102812_);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the after-particles stage draws; handling every stage would emit the cords several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !DalmeDexConfig.reinsEnabled()) return;

        float pt = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(TrailRenderType.WING_TRAIL);
        float[] rgb = DalmeDexConfig.reinsColor();
        double width = DalmeDexConfig.reinsWidth();

        // Translating by the negated camera position lets cord points stay in world coordinates;
        // the push is paired with the pop after the loop so later rendering keeps its pose.
        poseStack.m_85836_();
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        for (Player p : mc.f_91073_.m_6907_()) drawFor(p, poseStack, vc, rgb, width, cam, pt);
        poseStack.m_85849_();
        // A single flush draws every rider's cords together, after all players have been visited.
        buffers.m_109912_(TrailRenderType.WING_TRAIL);
    }

    private static void drawFor(Player player, PoseStack poseStack, VertexConsumer vc,
                                float[] rgb, double width, Vec3 cam, float partialTick) {
        // active has already confirmed the vehicle is a PokemonEntity, which makes the cast below
        // hold.
        if (!active(player)) return;
        PokemonEntity pokemon = (PokemonEntity) player.m_20202_();
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return;
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        Vec3 anchor = anchorPoint(pokemon, cfg, data, partialTick);
        if (anchor == null) return;

        float roll = data.visualRollRadians(partialTick);
        float pitch = data.visualPitchRadians(partialTick);
        float mountFacing = Mth.m_14189_(partialTick, pokemon.f_20884_, pokemon.f_20883_);
        float brake = ReinsState.brake(partialTick);
        // Braking shortens the sag: at full brake the factor is 0.25, so a configured sag of 0.4
        // becomes 0.1 and the cord pulls taut.
        double centerSag = DalmeDexConfig.reinsSag() * (1.0 - 0.75 * brake);
        Vec3 playerPos = new Vec3(
                Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_()),
                Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()));
        // The rider's body yaw, blended by the partial tick, turns the hand offset before the
        // mount's roll and pitch are applied.
        float yaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        double yr = Math.toRadians(yaw);
        double sy = Math.sin(yr);
        double cy = Math.cos(yr);

        for (boolean right : new boolean[]{true, false}) {
            if (!ReinsState.handFree(player, right)) continue;
            // Only free hands get a cord, so a rider holding items in both hands draws none.
            double side = right ? -HAND_SIDE : HAND_SIDE;
            // Rotates (side, HAND_UP, HAND_FWD) about the vertical axis: at yaw 0, sin is 0 and
            // cos is 1, giving x = side and z = 0.45.
            Vec3 handAttachment = new Vec3(cy * side + (-sy) * HAND_FWD,
                    HAND_UP,
                    sy * side + cy * HAND_FWD);
            // The mount's facing, roll and pitch with a zero pivot tilt the hand with the mount;
            // the rotated offset is added to the interpolated player position.
            Vec3 hand = playerPos.m_82549_(MountSeat.rotatedSeatOffset(
                    handAttachment, mountFacing, roll, pitch, 0.0));
            drawCord(poseStack, vc, hand, anchor, centerSag, width, rgb, cam);
        }
    }

    /**
     * Returns the world point where the cord meets the mount. It uses the cf_rein locator relative
     * to the interpolated entity position when one exists; otherwise it uses a point 0.55 body
     * widths behind along the facing and 0.72 of the height up. For example, width 2 and height 3
     * give 1.1 back and 2.16 up. Species offsets are then added, and the vector is rotated by
     * facing, roll and pitch about the species roll pivot.
     */
    private static Vec3 anchorPoint(PokemonEntity pokemon, SpeciesFlightConfig cfg,
                                    FlightData data, float partialTick) {
        Vec3 entityPos = new Vec3(
                Mth.m_14139_(partialTick, pokemon.f_19854_, pokemon.m_20185_()),
                Mth.m_14139_(partialTick, pokemon.f_19855_, pokemon.m_20186_()),
                Mth.m_14139_(partialTick, pokemon.f_19856_, pokemon.m_20189_()));
        Vec3 worldAnchor = locatorPosition(pokemon, "cf_rein");
        Vec3 relative;
        if (worldAnchor != null) {
            relative = worldAnchor.m_82546_(entityPos);
        } else {
            double yaw = Math.toRadians(Mth.m_14189_(partialTick, pokemon.f_20884_, pokemon.f_20883_));
            double back = pokemon.m_20205_() * 0.55;
            relative = new Vec3(-Math.sin(yaw) * back, pokemon.m_20206_() * 0.72, Math.cos(yaw) * back);
        }
        // Offsets are added before rotation, so they are in the mount's own frame and turn with
        // it.
        relative = relative.m_82520_(cfg.reinOffsetX, cfg.reinOffsetY, cfg.reinOffsetZ);
        Vec3 offset = MountSeat.rotatedSeatOffset(relative,
                Mth.m_14189_(partialTick, pokemon.f_20884_, pokemon.f_20883_),
                data.visualRollRadians(partialTick),
                data.visualPitchRadians(partialTick),
                cfg.rollPivotY);
        return entityPos.m_82549_(offset);
    }

    /** World position of an animation locator; null when unavailable. */
    private static Vec3 locatorPosition(PokemonEntity pokemon, String name) {
        // Any exception from the locator lookup becomes null, so anchorPoint falls back to the
        // size-based estimate instead of failing the frame.
        try {
            // Only a client delegate carries locator states; any other delegate yields null.
            if (!(pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) return null;
            MatrixWrapper matrix = delegate.getLocatorStates().get(name);
            return matrix == null ? null : matrix.getOrigin();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Draws a sagging cord between two world points as a strip of camera-facing quads. */
    private static void drawCord(PoseStack poseStack, VertexConsumer vc,
                                 Vec3 from, Vec3 anchor, double sag, double width,
                                 float[] rgb, Vec3 cam) {
        // The matrix comes from the current pose, which onRenderLevel has already shifted by the
        // camera.
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Vec3 previous = null;
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS;
            // The drop 4t(1-t) is zero at both ends and peaks in the middle: at t = 0.5 it equals
            // sag, and at t = 0.25 it is 0.75 sag.
            double drop = sag * 4.0 * t * (1.0 - t);
            // Straight-line interpolation from hand to anchor, then lowered on the y axis by the
            // drop.
            Vec3 point = from.m_165921_(anchor, t).m_82492_(0.0, drop, 0.0);
            // Each quad spans the previous and current sample, so the first point only seeds
            // previous.
            if (previous != null) quad(mat, vc, previous, point, width, rgb, cam);
            previous = point;
        }
    }

    private static void quad(Matrix4f mat, VertexConsumer vc, Vec3 a, Vec3 b,
                             double width, float[] rgb, Vec3 cam) {
        Vec3 segment = b.m_82546_(a);
        // Segments with a squared length below 1e-8 are skipped, since their cross product has no
        // usable direction.
        if (segment.m_82556_() < 1.0e-8) return;
        Vec3 fromCamera = a.m_82546_(cam);
        // The cross product of the segment and the camera-to-point vector is perpendicular to
        // both, so the strip faces the camera; normalised and scaled, it puts each edge width/2
        // from the centre line.
        Vec3 side = segment.m_82537_(fromCamera).m_82541_().m_82490_(width * 0.5);
        // Any quad whose side vector has a NaN or infinite component is dropped rather than
        // emitted.
        if (!Double.isFinite(side.f_82479_) || !Double.isFinite(side.f_82480_)
                || !Double.isFinite(side.f_82481_)) return;
        // Vertices follow the quad outline in order: a minus side, b minus side, b plus side, a
        // plus side.
        vertex(mat, vc, a.m_82546_(side), rgb);
        vertex(mat, vc, b.m_82546_(side), rgb);
        vertex(mat, vc, b.m_82549_(side), rgb);
        vertex(mat, vc, a.m_82549_(side), rgb);
    }

    private static void vertex(Matrix4f mat, VertexConsumer vc, Vec3 p, float[] rgb) {
        // Each vertex gets the config colour at full alpha; coordinates are cast to float after
        // the camera shift, so they stay small.
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
          .m_85950_(rgb[0], rgb[1], rgb[2], 1.0F)
          .m_5752_();
    }

    /**
     * Shared gate for arm posing and drawing: reins enabled globally, the player riding a
     * PokemonEntity whose flight data exists and is mounted, and the species' effective profile
     * enabling reins.
     */
    private static boolean active(Player player) {
        if (!DalmeDexConfig.reinsEnabled()) return false;
        if (!(player.m_20202_() instanceof PokemonEntity pokemon)) return false;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        return data != null && data.mounted && ProfileResolver.effective(pokemon).reinsEnabled;
    }
}
