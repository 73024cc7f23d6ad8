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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws glowing wing-trail ribbons behind ridden Pokémon while they fly.
 *
 * <ul>
 *   <li><b>Trail reference = the wing tips.</b> The animated
 *       {@code cf_wing_l}/{@code cf_wing_r} locators are used when the model
 *       has them, otherwise a geometric span/height offset; both are rotated
 *       by the visual roll and pitch. Optionally the samples are smoothed
 *       before they enter the trail history. Species flagged for a single
 *       trail use the {@code cf_tail} locator (or a geometric offset behind
 *       the Pokémon) instead.</li>
 *   <li><b>Speed → intensity.</b> Speed above an idle threshold raises the
 *       trail's width and alpha, which ease back down when it slows.</li>
 *   <li><b>Pure decoration.</b> The history is client state keyed by entity
 *       id.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WingTrail {

    // =====================================================================
    //  Per-entity trail state
    // =====================================================================

    private static final class Trail {
        /** Newest at index 0. Each side samples one wing tip
         *  (locator when available, span/height fallback otherwise). */
        final List<Vec3> left = new ArrayList<>();
        final List<Vec3> right = new ArrayList<>();
        /** 0 = no trail, rising towards 1 with airspeed. */
        float intensity;
        /** Smoothed world positions of the two wing tips. */
        Vec3 smoothLeft;
        Vec3 smoothRight;
    }

    private static final Map<Integer, Trail> TRAILS = new HashMap<>();
    private static final int CLEANUP_INTERVAL = 100;
    /** A jump farther than this between samples is treated as a teleport,
     *  not flight, so no streak is drawn across it. */
    private static final double TELEPORT_CUTOFF = 24.0;
    private static int cleanupCounter;

    private WingTrail() {}

    // =====================================================================
    //  Sampling
    // =====================================================================

    /** Samples the trail points; called once per client tick. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level, or while m_91104_ is true, nothing is sampled and trails stay as they
        // are.
        if (level == null || mc.m_91104_()) return;
        if (!DalmeDexConfig.wingTrailEnabled()) {
            // Turning trails off drops all history at once, so turning them back on starts empty.
            if (!TRAILS.isEmpty()) TRAILS.clear();
            return;
        }

        // Every 100 ticks, entries are dropped whose id no longer resolves to an entity, or whose
        // entity fails m_6084_.
        if (++cleanupCounter >= CLEANUP_INTERVAL) {
            cleanupCounter = 0;
            TRAILS.keySet().removeIf(id -> {
                Entity e = level.m_6815_(id);
                return e == null || !e.m_6084_();
            });
        }

        int maxPoints = DalmeDexConfig.wingTrailLength();
        boolean onlySprint = DalmeDexConfig.wingTrailOnlyWhenSprinting();

        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof PokemonEntity pokemon)) continue;

            FlightData data = FlightDataProvider.getOrNull(pokemon);
            // A mount left without a rider fades like any other inactive one.
            boolean active = !pokemon.m_20197_().isEmpty() && data != null && data.flightVisualsActive()
                    && (!onlySprint || data.accelerating);
            if (!active) {
                fade(pokemon.m_19879_());
                continue;
            }
            SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
            // No fade happens here, so any existing history stays until a later inactive tick or
            // the periodic cleanup.
            if (!cfg.wingTrailEnabled) continue;

            // Per-tick speed above the idle threshold drives the intensity.
            double speed = Math.sqrt(
                    (pokemon.m_20185_() - pokemon.f_19790_) * (pokemon.m_20185_() - pokemon.f_19790_)
                            + (pokemon.m_20186_() - pokemon.f_19791_) * (pokemon.m_20186_() - pokemon.f_19791_)
                            + (pokemon.m_20189_() - pokemon.f_19792_) * (pokemon.m_20189_() - pokemon.f_19792_));
            // Maps speed linearly into 0..1. For example, with a threshold of 0.3 and a range of
            // 0.5, a speed of 0.55 gives 0.5.
            float target = (float) Mth.m_14008_(
                    (speed - DalmeDexConfig.wingTrailMinSpeed())
                            / DalmeDexConfig.wingTrailFadeInRange(), 0.0, 1.0);

            Trail trail = TRAILS.computeIfAbsent(pokemon.m_19879_(), k -> new Trail());
            // Eases a quarter of the gap per tick. Rising from 0 towards 1 gives 0.25, 0.44, 0.58.
            // Falling from 1 towards 0 takes 14 ticks to drop below the 0.02 cut (0.75^14 ≈
            // 0.018).
            trail.intensity += (target - trail.intensity) * 0.25f;
            if (trail.intensity < 0.02f) {
                fade(pokemon.m_19879_());
                continue;
            }

            if (cfg.wingTrailSingleFromTail) {
                // One ribbon from the tail tip: the left slot carries the
                // single trail and the right slot is drained so fade()
                // works unchanged.
                Vec3 tail = resolveTailTip(pokemon, cfg, data);
                // No sample and no fade this tick, so the history stays as it was.
                if (tail == null) continue;
                push(trail.left, tail, maxPoints);
                // Single-trail mode keeps the right list draining one sample per tick, so a ribbon
                // left over from two-trail mode shrinks away instead of vanishing, and fade() can
                // end the entry once both lists are empty.
                if (!trail.right.isEmpty()) trail.right.remove(0);
                continue;
            }
            Vec3[] tips = resolveWingTips(pokemon, cfg, data);
            // No sample and no fade this tick, so the history stays as it was.
            if (tips == null) continue;
            if (cfg.wingTrailFollowSmoothing > 0) {
                trail.smoothLeft = follow(trail.smoothLeft, tips[0], cfg.wingTrailFollowSmoothing);
                trail.smoothRight = follow(trail.smoothRight, tips[1], cfg.wingTrailFollowSmoothing);
                push(trail.left, trail.smoothLeft, maxPoints);
                push(trail.right, trail.smoothRight, maxPoints);
            } else {
                trail.smoothLeft = null;
                trail.smoothRight = null;
                push(trail.left, tips[0], maxPoints);
                push(trail.right, tips[1], maxPoints);
            }
        }
    }

    /** Moves towards {@code current} by the smoothed fraction; resets on a
     *  teleport-sized jump or when there is no previous value. */
    private static Vec3 follow(Vec3 previous, Vec3 current, double smoothing) {
        // Squared distances are compared, so the cutoff is 24 * 24 = 576.
        if (previous == null || previous.m_82557_(current) > TELEPORT_CUTOFF * TELEPORT_CUTOFF) {
            return current;
        }
        // Smoothing 0.8 moves 20% of the gap per tick. Values at or above 0.95 still move 5%, so
        // the point never freezes. Values at or below 0 move all the way.
        double alpha = Mth.m_14008_(1.0 - smoothing, 0.05, 1.0);
        return previous.m_82549_(current.m_82546_(previous).m_82490_(alpha));
    }

    private static void push(List<Vec3> points, Vec3 p, int maxPoints) {
        // A teleport-sized jump clears the history.
        if (!points.isEmpty()
                && points.get(0).m_82557_(p) > TELEPORT_CUTOFF * TELEPORT_CUTOFF) {
            // Clearing the history stops a streak being drawn across the jump.
            points.clear();
        }
        // Newest goes first, and trimming from the end drops the oldest. A maxPoints of 0 or less
        // leaves the list empty.
        points.add(0, p);
        while (points.size() > maxPoints) points.remove(points.size() - 1);
    }

    private static void fade(int entityId) {
        Trail trail = TRAILS.get(entityId);
        if (trail == null) return;
        if (!trail.left.isEmpty()) trail.left.remove(0);
        if (!trail.right.isEmpty()) trail.right.remove(0);
        // Each fade removes the newest sample, so the ribbon retracts towards its oldest end. The
        // map entry is dropped only when both sides are empty.
        if (trail.left.isEmpty() && trail.right.isEmpty()) TRAILS.remove(entityId);
    }

    // =====================================================================
    //  Rendering
    // =====================================================================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || TRAILS.isEmpty()) return;
        if (!DalmeDexConfig.wingTrailEnabled()) return;
        Minecraft mc = Minecraft.m_91087_();

        float[] rgb = DalmeDexConfig.wingTrailColor();
        float alpha = DalmeDexConfig.wingTrailAlpha();
        double width = DalmeDexConfig.wingTrailWidth();
        int smoothing = DalmeDexConfig.wingTrailSmoothing();

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(TrailRenderType.WING_TRAIL);

        poseStack.m_85836_();
        // Vertices are written in world coordinates. This translation makes them camera-relative,
        // and the pop below must balance the push.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        for (Trail trail : TRAILS.values()) {
            float a = alpha * trail.intensity;
            // Width never drops below 45% of the configured width. At intensity 0.5 it is 72.5%.
            double w = width * (0.45 + 0.55 * trail.intensity);
            // Skips trails too faint to see, while keeping their history.
            if (a < 0.01f) continue;
            ribbon(poseStack, vc, smooth(trail.left, smoothing), cam, rgb, a, w);
            ribbon(poseStack, vc, smooth(trail.right, smoothing), cam, rgb, a, w);
        }

        poseStack.m_85849_();
        buffers.m_109912_(TrailRenderType.WING_TRAIL);
    }

    /** Camera-facing quad strip that narrows and fades towards the oldest sample. */
    private static void ribbon(PoseStack poseStack, VertexConsumer vc, List<Vec3> points,
                               Vec3 cam, float[] rgb, float maxAlpha, double maxWidth) {
        int n = points.size();
        if (n < 2) return;
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (int i = 0; i < n - 1; i++) {
            Vec3 a = points.get(i);
            Vec3 b = points.get(i + 1);
            Vec3 dir = b.m_82546_(a);
            // Zero-length segments from repeated samples are skipped, since normalising them would
            // divide by zero.
            if (dir.m_82556_() < 1.0E-8) continue;
            dir = dir.m_82541_();

            // t runs from 1 at the newest sample to 0 at the oldest. For 5 samples, segment 1
            // starts at t = 0.75, so its alpha is 0.5625 of the maximum.
            double tA = 1.0 - (double) i / (n - 1);
            double tB = 1.0 - (double) (i + 1) / (n - 1);
            // Half width, because the side offset is added on one edge and subtracted on the
            // other.
            double wA = maxWidth * tA * 0.5;
            double wB = maxWidth * tB * 0.5;
            // Alpha tapers quickly so the ribbon dissolves instead of ending
            // in a hard edge at the oldest sample.
            float aA = (float) (maxAlpha * tA * tA);
            float aB = (float) (maxAlpha * tB * tB);

            Vec3 sideA = billboardSide(dir, a, cam, wA);
            Vec3 sideB = billboardSide(dir, b, cam, wB);
            // A segment whose side can't be found is left out, leaving a gap in the ribbon.
            if (sideA == null || sideB == null) continue;

            // Each segment is its own quad (a+, a-, b-, b+); neighbouring quads share no vertices.
            vertex(vc, pose, a.m_82549_(sideA), rgb, aA);
            vertex(vc, pose, a.m_82546_(sideA), rgb, aA);
            vertex(vc, pose, b.m_82546_(sideB), rgb, aB);
            vertex(vc, pose, b.m_82549_(sideB), rgb, aB);
        }
    }

    /** Side offset perpendicular to both the segment and the camera ray. */
    private static Vec3 billboardSide(Vec3 dir, Vec3 point, Vec3 cam, double halfWidth) {
        Vec3 toCam = cam.m_82546_(point);
        // When the camera sits on the point there is no view direction, so no side can be found.
        if (toCam.m_82556_() < 1.0E-6) return null;
        Vec3 side = dir.m_82537_(toCam.m_82541_());
        if (side.m_82556_() < 1.0E-8) {
            // Looking straight down the trail: fall back to any perpendicular.
            side = dir.m_82537_(new Vec3(0, 1, 0));
            if (side.m_82556_() < 1.0E-8) return null;
        }
        return side.m_82541_().m_82490_(halfWidth);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Vec3 p,
                               float[] rgb, float alpha) {
        vc.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(rgb[0], rgb[1], rgb[2], alpha)
                .m_5752_();
    }

    /** Catmull–Rom subdivision of the sample points. */
    private static List<Vec3> smooth(List<Vec3> points, int subdivisions) {
        int n = points.size();
        // With fewer than 3 samples or subdivisions of 1 or less, the input list itself is
        // returned.
        if (n < 3 || subdivisions <= 1) return points;
        // Output holds (n - 1) * subdivisions + 1 points. For example, 4 samples with 3
        // subdivisions give 10.
        List<Vec3> out = new ArrayList<>(n * subdivisions);
        for (int i = 0; i < n - 1; i++) {
            // The ends clamp by reusing the first or last sample as the missing neighbour.
            Vec3 p0 = points.get(Math.max(i - 1, 0));
            Vec3 p1 = points.get(i);
            Vec3 p2 = points.get(i + 1);
            Vec3 p3 = points.get(Math.min(i + 2, n - 1));
            for (int s = 0; s < subdivisions; s++) {
                out.add(catmullRom(p0, p1, p2, p3, (double) s / subdivisions));
            }
        }
        out.add(points.get(n - 1));
        return out;
    }

    private static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        // The four weights sum to 1 for every t. At t = 0 they give exactly p1, so every original
        // sample stays on the curve.
        double c0 = -0.5 * t3 + t2 - 0.5 * t;
        double c1 = 1.5 * t3 - 2.5 * t2 + 1.0;
        double c2 = -1.5 * t3 + 2.0 * t2 + 0.5 * t;
        double c3 = 0.5 * t3 - 0.5 * t2;
        return new Vec3(
                p0.f_82479_ * c0 + p1.f_82479_ * c1 + p2.f_82479_ * c2 + p3.f_82479_ * c3,
                p0.f_82480_ * c0 + p1.f_82480_ * c1 + p2.f_82480_ * c2 + p3.f_82480_ * c3,
                p0.f_82481_ * c0 + p1.f_82481_ * c1 + p2.f_82481_ * c2 + p3.f_82481_ * c3);
    }

    // =====================================================================
    //  Wing tips — animated locator with geometric fallback
    // =====================================================================

    /**
     * The wing-tip positions to sample this tick, in WORLD space: the local
     * offsets rotated by the visual roll and pitch about the roll pivot.
     * Null = nothing to draw.
     */
    private static Vec3[] resolveWingTips(PokemonEntity pokemon, SpeciesFlightConfig cfg,
                                          FlightData data) {
        Vec3[] local = localWingTips(pokemon, cfg);
        if (local == null) return null;
        float roll = data.visualRollRadians();
        float pitch = data.visualPitchRadians();
        float yaw = pokemon.m_146908_();
        double pivotY = cfg.rollPivotY;
        Vec3 origin = pokemon.m_20182_();
        Vec3[] out = new Vec3[2];
        for (int i = 0; i < 2; i++) {
            Vec3 offset = local[i];
            // Each rotation moves the offset to the roll pivot, rotates it and moves it back. Roll
            // is applied before pitch. Angles within 0.0005 rad are skipped.
            if (Math.abs(roll) > 0.0005f) {
                offset = MountSeat.rotateAboutForwardAxis(
                        offset.m_82492_(0, pivotY, 0), yaw, roll).m_82520_(0, pivotY, 0);
            }
            if (Math.abs(pitch) > 0.0005f) {
                offset = MountSeat.rotateAboutRightAxis(
                        offset.m_82492_(0, pivotY, 0), yaw, -pitch).m_82520_(0, pivotY, 0);
            }
            out[i] = origin.m_82549_(offset);
        }
        return out;
    }

    /**
     * World position of the tail tip for the single-trail path, rotated like
     * the wing tips. Uses the animated {@code cf_tail} locator, otherwise a
     * geometric offset behind the Pokémon.
     */
    private static Vec3 resolveTailTip(PokemonEntity pokemon, SpeciesFlightConfig cfg,
                                       FlightData data) {
        Vec3 local = localTailTip(pokemon, cfg);
        if (local == null) return null;
        float roll = data.visualRollRadians();
        float pitch = data.visualPitchRadians();
        float yaw = pokemon.m_146908_();
        double pivotY = cfg.rollPivotY;
        Vec3 offset = local;
        if (Math.abs(roll) > 0.0005f) {
            offset = MountSeat.rotateAboutForwardAxis(
                    offset.m_82492_(0, pivotY, 0), yaw, roll).m_82520_(0, pivotY, 0);
        }
        if (Math.abs(pitch) > 0.0005f) {
            offset = MountSeat.rotateAboutRightAxis(
                    offset.m_82492_(0, pivotY, 0), yaw, -pitch).m_82520_(0, pivotY, 0);
        }
        return pokemon.m_20182_().m_82549_(offset);
    }

    /** Entity-relative tail-tip offset from the {@code cf_tail} locator;
     *  geometric fallback otherwise. */
    private static Vec3 localTailTip(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        Vec3 origin = pokemon.m_20182_();
        Vec3 tail = locatorPosition(pokemon, "cf_tail");
        if (tail != null) {
            return tail.m_82546_(origin);
        }
        return geometricTailOffset(pokemon, cfg);
    }

    /** Geometric offset behind the Pokémon at half the trail height. */
    private static Vec3 geometricTailOffset(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        // For example, m_20205_ 1 and m_20206_ 2 put the tail point 2.6 behind.
        double back = Math.max(pokemon.m_20205_(), pokemon.m_20206_()) * 1.3;
        double height = pokemon.m_20206_() * cfg.wingTrailHeight * 0.5;
        double yawRad = Math.toRadians(pokemon.m_146908_());
        // The offset is the negated forward vector, so the point lies behind.
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        return new Vec3(-forwardX * back, height, -forwardZ * back);
    }

    /**
     * Entity-relative wing-tip offsets ([0] left, [1] right) from the wing
     * locators; geometric span/height fallback for species without them.
     */
    private static Vec3[] localWingTips(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        Vec3 origin = pokemon.m_20182_();
        Vec3 left = locatorPosition(pokemon, "cf_wing_l");
        Vec3 right = locatorPosition(pokemon, "cf_wing_r");
        // Both locators are required. With only one present, both sides use the geometric
        // fallback.
        if (left != null && right != null) {
            // Locator positions are made entity-relative so they go through the same roll and
            // pitch rotation as the fallback.
            return new Vec3[] { left.m_82546_(origin), right.m_82546_(origin) };
        }
        return geometricWingOffsets(pokemon, cfg);
    }

    /** World position of a named model locator, or null when the species
     *  has none or the client delegate can't provide it. */
    private static Vec3 locatorPosition(PokemonEntity pokemon, String name) {
        try {
            if (!(pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) return null;
            Map<String, MatrixWrapper> locators = delegate.getLocatorStates();
            MatrixWrapper wrapper = locators.get(name);
            return wrapper == null ? null : wrapper.getOrigin();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Left/right offsets across the body, perpendicular to the yaw, at the trail height. */
    private static Vec3[] geometricWingOffsets(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        // The half span is at least 0.28 of m_20206_. At 0.01 or below there is no trail.
        double half = Math.max(pokemon.m_20205_() * cfg.wingTrailSpread,
                pokemon.m_20206_() * 0.28);
        if (half <= 0.01) return null;
        double height = pokemon.m_20206_() * cfg.wingTrailHeight;
        double yawRad = Math.toRadians(pokemon.m_146908_());
        // The right vector (cos, sin) is perpendicular to the forward vector (-sin, cos) used for
        // the tail. Left is its negation.
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);
        return new Vec3[] {
                new Vec3(-rightX * half, height, -rightZ * half),
                new Vec3(rightX * half, height, rightZ * half)
        };
    }
}
