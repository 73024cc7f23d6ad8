package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.MountSeat;
import com.dalmedex.profile.MountScale;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side per-frame render shift: moves the mounted rider by the delta
 * between the seat's intended position (the bone anchor, rotated with the
 * mount's visual roll and pitch) and the rider's interpolated position.
 * The shift is clamped per axis and smoothed before it is applied.
 * Only species with {@code useBoneAnchor} enabled are affected. */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeatFollowRenderer {
    /**
     * Per-axis cap on the shift, in blocks. A target gap of 4 on one axis moves the model only 1.5
     * on that axis.
     */
    private static final double MAX_CORRECTION = 1.5;
    /**
     * Fraction of the remaining gap closed each rendered frame. A constant 1.0 gap is 0.35 closed
     * after one frame and about 0.58 after two (1 - 0.65²).
     */
    private static final double SMOOTHING = 0.35;

    /**
     * One smoothing state is shared by every rider rendered. It is keyed only by mount id, so any
     * change of mount re-primes it.
     */
    private static double smoothX;
    private static double smoothY;
    private static double smoothZ;
    /**
     * -1 marks that no mount has been seen yet, so the first frame primes the state instead of
     * blending from zero.
     */
    private static int smoothedEntityId = -1;

    private SeatFollowRenderer() {}

    // PLAYER render only: the seat redirect is rider-specific.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Entity vehicle = player.m_20202_();
        if (!(vehicle instanceof PokemonEntity pokemon)) return;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) return;
        SpeciesFlightConfig config = ProfileResolver.effective(pokemon);
        if (!config.useBoneAnchor) return;          // opt-in per species
        // Only the first passenger gets the seat shift. Other passengers render where they are.
        if (pokemon.m_20197_().isEmpty()
                || pokemon.m_20197_().get(0) != player) return;

        Vec3 bone = SeatAnchorClient.resolveAnchor(pokemon);
        if (bone == null) return;                   // no anchor resolved: skip this frame

        float pt = event.getPartialTick();
        // Roll pivot height for the mount's scale.
        double pivotHeight = MountScale.rollPivot(config, MountScale.of(pokemon));
        // Offset from the mount origin to the seat, turned by yaw plus the visual roll and pitch
        // about the scale-dependent pivot.
        Vec3 intendedDelta = MountSeat.rotatedSeatOffset(bone, pokemon.m_146908_(),
                data.visualRollRadians(), data.visualPitchRadians(), pivotHeight);
        double pokeX = Mth.m_14139_(pt, pokemon.f_19790_, pokemon.m_20185_());
        double pokeY = Mth.m_14139_(pt, pokemon.f_19791_, pokemon.m_20186_());
        double pokeZ = Mth.m_14139_(pt, pokemon.f_19792_, pokemon.m_20189_());
        double riderX = Mth.m_14139_(pt, player.f_19790_, player.m_20185_());
        double riderY = Mth.m_14139_(pt, player.f_19791_, player.m_20186_());
        double riderZ = Mth.m_14139_(pt, player.f_19792_, player.m_20189_());
        // Where the seat should be drawn minus where the rider is drawn. Clamping before smoothing
        // keeps the smoothed value within ±1.5 too.
        double targetX = clamp((pokeX + intendedDelta.f_82479_) - riderX);
        double targetY = clamp((pokeY + intendedDelta.f_82480_) - riderY);
        double targetZ = clamp((pokeZ + intendedDelta.f_82481_) - riderZ);

        // Per-axis exponential smoothing; the state resets when the mount changes.
        if (smoothedEntityId != pokemon.m_19879_()) {
            smoothedEntityId = pokemon.m_19879_();
            // Priming jumps straight to the target, so switching mounts does not glide from the
            // old mount's offset.
            smoothX = targetX;
            smoothY = targetY;
            smoothZ = targetZ;
        } else {
            smoothX += (targetX - smoothX) * SMOOTHING;
            smoothY += (targetY - smoothY) * SMOOTHING;
            smoothZ += (targetZ - smoothZ) * SMOOTHING;
        }
        // A translation below 1e-4 on every axis is skipped.
        if (Math.abs(smoothX) < 1.0E-4 && Math.abs(smoothY) < 1.0E-4
                && Math.abs(smoothZ) < 1.0E-4) {
            return;
        }
        // Only this render's pose stack is shifted. The rider's real position is left alone.
        event.getPoseStack().m_85837_(smoothX, smoothY, smoothZ);
    }

    private static double clamp(double value) {
        return Mth.m_14008_(value, -MAX_CORRECTION, MAX_CORRECTION);
    }
}
