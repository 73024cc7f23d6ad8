package com.dalmedex.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.MountAbility;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SizeClass;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.AutoProfile;
import com.dalmedex.flight.BlockSmash;
import com.dalmedex.flight.CatchMe;
import com.dalmedex.flight.CinematicFlight;
import com.dalmedex.flight.FireworkBoost;
import com.dalmedex.flight.MountFlightSettings;
import com.dalmedex.flight.MountFlightStateEvaluator;
import com.dalmedex.flight.MountLandingStomp;
import com.dalmedex.flight.MountRamming;
import com.dalmedex.flight.MountSeat;
import com.dalmedex.flight.MountWaterController;
import com.dalmedex.flight.PokemonCarry;
import com.dalmedex.flight.RideCombat;
import com.dalmedex.flight.Saddle;
import com.dalmedex.flight.ServerMotionTracker;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.ProfileResolver;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mount lifecycle for ridden Pokemon: mounting and dismounting, the per-tick
 * flight state (takeoff, flying, landing, swimming), stamina and the effects
 * that go with them. State changes are synced to clients through
 * {@link PRNetwork}.
 */
public final class FlightLifecycle {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex");

    /** Ticks a flying mount must stay on the ground before it counts as landed. */
    private static final int GROUNDED_RECOVERY_GRACE_TICKS = 20;

    /** Weight of the newest step distance in the smoothed measured speed. */
    private static final double SPEED_SMOOTHING = 0.2;

    /** Flight grace ticks granted when a rider takes off. */
    private static final int TAKEOFF_FLIGHT_GRACE_TICKS = 60;

    /** Ticks between stamina syncs when the stamina state did not change. */
    private static final int STAMINA_SYNC_INTERVAL = 10;

    /** Altitude thresholds passed to the flight mode evaluator (enter / exit). */
    private static final double RIDER_GLIDE_ENTER_ALTITUDE = 40.0;
    private static final double RIDER_GLIDE_EXIT_ALTITUDE = 30.0;

    /** At or below this height above terrain the evaluator is told to force a surface glide. */
    private static final double RIDER_LOW_ALTITUDE_GLIDE = 6.0;

    /** Ticks auto-mounting is blocked for a rider after leaving a mount. */
    private static final int AUTO_MOUNT_BLOCK_TICKS = 60;

    private static final int MANUAL_DISMOUNT_COOLDOWN_TICKS = 60;

    private FlightLifecycle() {}

    /** Validates and performs a player's request to ride the given Pokemon. */
    public static void attemptMount(PokemonEntity pokemon, ServerPlayer player) {
        if (player.m_20159_()) return;
        if (!pokemon.m_20197_().isEmpty()) {
            player.m_5661_(Component.m_237115_("message.dalmedex.already_mounted"), true);
            return;
        }
        if (!pokemon.getPokemon().belongsTo(player)) {
            player.m_5661_(Component.m_237115_("message.dalmedex.not_owner"), true);
            return;
        }
        String reason = rideRejection(pokemon);
        if (reason != null) {
            player.m_5661_(Component.m_237115_(reason), true);
            return;
        }
        if (pokemon.isBattling()) {
            player.m_5661_(Component.m_237115_("message.dalmedex.battling"), true);
            return;
        }

        // Drop our own lock if it is stale, then optionally refuse when
        // another busy lock is held.
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // A stale lock of our own is dropped first, and mounted is reset with it, so this attempt
        // starts from a clean session. foreignBusyLock skips our own lock in any case.
        clearStaleLock(pokemon, data);
        // With no FlightData the own lock is null, so every non-null lock counts as foreign. Locks
        // are compared by identity.
        Object foreign = foreignBusyLock(pokemon, data);
        if (foreign != null) {
            if (DalmeDexConfig.blockMountWhenBusy()) {
                player.m_5661_(Component.m_237115_("message.dalmedex.busy"), true);
                LOGGER.info("No se puede montar {}: ocupado por {} (bloqueos: {})",
                        speciesId(pokemon), foreign.getClass().getName(), describeLocks(pokemon));
                return;
            }
            LOGGER.debug("Montando {} pese a estar ocupado por {}",
                    speciesId(pokemon), foreign.getClass().getName());
        }

        prepareForMounting(pokemon, player);
        if (data != null) {
            // Set before startRiding; cleared below if the attempt fails.
            data.pendingValidatedMount = true;
        }

        if (!player.m_7998_(pokemon, true)) {
            LOGGER.warn("startRiding fallo para {} sobre {}", player.m_36316_().getName(),
                    speciesId(pokemon));
            player.m_5661_(Component.m_237115_("message.dalmedex.mount_failed"), true);
            if (data != null) {
                // On failure the data must not report a session, or a later clearStaleLock would
                // treat the mount as still ridden.
                data.mounted = false;
                data.pendingValidatedMount = false;
                // Don't leave our lock on a mount nobody is riding.
                pokemon.getBusyLocks().remove(data.busyLock);
            }
            return;
        }
        alignRiderToMount(pokemon, player);
        // The individual profile is sent only after riding has succeeded and the rider has been
        // aligned.
        PRNetwork.sendIndividualProfileToRider(player, pokemon);
    }

    /**
     * Turns the rider to the mount's body yaw in place, keeping the rider's
     * own pitch. Skipped while a cinematic flight is active.
     */
    private static void alignRiderToMount(PokemonEntity pokemon, ServerPlayer player) {
        // A rider in an active cinematic flight keeps their current facing.
        if (CinematicFlight.isActive(player)) return;
        player.f_8906_.m_9774_(
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                pokemon.f_20883_, player.m_146909_());
    }

    // ------------------------------------------------------------------
    // Tick / flight state machine
    // ------------------------------------------------------------------

    private static Level levelOf(PokemonEntity pokemon) { return pokemon.m_9236_(); }

    /**
     * Starts a rider-requested takeoff on the server. Returns false when the
     * mount is not ridden on the ground, cannot fly, is still in its landing
     * cooldown or is underwater.
     */
    public static boolean requestRiderTakeoff(PokemonEntity pokemon, FlightData data, Player rider) {
        if (levelOf(pokemon).f_46443_) return false;
        // Only a mounted mount that is not already airborne can take off.
        if (!data.mounted || data.flying || data.takeoff) return false;
        SpeciesFlightConfig config = ProfileResolver.effective(pokemon);
        // Species that cannot fly are refused before the cooldown and water checks run.
        if (!config.canFly) return false;
        long lastLanding = data.lastLandingGameTime;
        // Long.MIN_VALUE means the mount has never landed. Without that check the subtraction
        // would overflow: for example, now 1000 minus Long.MIN_VALUE wraps to a negative number,
        // which is below any cooldown and would block takeoff for good. With a cooldown of 40 and
        // a landing at tick 1000, takeoff is refused at 1030 and allowed from 1040.
        if (config.landingCooldownTicks > 0 && lastLanding != Long.MIN_VALUE
                && levelOf(pokemon).m_46467_() - lastLanding < config.landingCooldownTicks) {
            return false;
        }

        // A submerged mount cannot start a takeoff.
        if (pokemon.m_5842_()) return false;

        pokemon.getNavigation().m_26573_();
        data.goingDown = false;
        // goingUp keeps the grounded recovery counter at zero and stops a water contact from
        // ending the flight, so a takeoff that starts on the ground or at the shore survives its
        // first ticks.
        data.goingUp = true;
        data.takeoff(pokemon).startTakeoff(config.takeoffSequenceTicks, config.takeoffMinUpwardVelocity);
        // Together with the flight grace, this countdown holds tickGroundedRecovery at zero until
        // the takeoff sequence has had time to lift the mount.
        data.riderTakeoffTicks = config.takeoffSequenceTicks;
        data.flightGraceTicks = TAKEOFF_FLIGHT_GRACE_TICKS;
        playGroundEffects(pokemon, true);
        PRNetwork.syncFlightState(pokemon);
        return true;
    }

    public static void serverTick(PokemonEntity pokemon, FlightData data) {
        // A mount being recalled drops its riders.
        if (pokemon.getBeamMode() != 0 && !pokemon.m_20197_().isEmpty()) {
            ejectRidersForRecall(pokemon, data);
            return;
        }

        // Countdowns tick before anything in this tick reads them, including the takeoff and the
        // grounded recovery.
        data.tickCountdowns();
        data.takeoff(pokemon).tick();
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);

        // Sync the speed stat multiplier whenever it changes.
        {
            float resolvedMultiplier = (float) speedStatMultiplier(pokemon, cfg);
            // The 0.001 tolerance keeps float noise in the recomputed multiplier from causing a
            // sync on every tick.
            if (Math.abs(resolvedMultiplier - data.syncedSpeedMultiplier) > 0.001F) {
                data.syncedSpeedMultiplier = resolvedMultiplier;
                PRNetwork.syncFlightState(pokemon);
            }
        }

        tickStamina(pokemon, data, cfg);
        FireworkBoost.tick(data);
        BlockSmash.tickSlowdown(data);
        BlockSmash.tickCooldown(data);

        // Exponentially smoothed distance moved per tick.
        double mdx = pokemon.m_20185_() - pokemon.f_19790_;
        double mdy = pokemon.m_20186_() - pokemon.f_19791_;
        double mdz = pokemon.m_20189_() - pokemon.f_19792_;
        // A rider-steered mount is moved by its rider's packets between ticks, so its old position
        // already equals its current one here; the pilot's tracked motion measures the step.
        double instantSpeed = !pokemon.m_20197_().isEmpty() && pokemon.m_20197_().get(0) instanceof ServerPlayer pilot
                ? ServerMotionTracker.velocity(pilot).m_82553_()
                : Math.sqrt(mdx * mdx + mdy * mdy + mdz * mdz);
        // Exponential smoothing. For example, a previous value of 0.5 and a step of 1.0 give 0.5 *
        // 0.8 + 1.0 * 0.2 = 0.6. A single jump moves the value by only a fifth of the difference.
        data.measuredSpeed = data.measuredSpeed * (1.0 - SPEED_SMOOTHING) + instantSpeed * SPEED_SMOOTHING;

        // Stop here when the water handling ejected the riders.
        if (tickWaterBehaviour(pokemon, data, cfg)) return;

        // Every 16 ticks, eject riders from a grounded mount that fails the size gate.
        if ((pokemon.f_19797_ & 0x0F) == 0) {
            // Only grounded mounts are checked, so a mount that fails the gate never drops its
            // riders in midair.
            if (!data.flying && !data.takeoff && !passesSizeGate(pokemon, cfg)) {
                ejectRiders(pokemon, data, "message.dalmedex.too_small");
                return;
            }
        }

        if (data.flying || data.takeoff) {
            pokemon.getNavigation().m_26573_(); // stop any AI path-following
            // Remember the pilot's dive pitch and speed for impact handling.
            if (!pokemon.m_20197_().isEmpty() && pokemon.m_20197_().get(0) instanceof Player pilot) {
                // The dive pitch is recorded only while the rider pushes forward. Any other input
                // records 0.
                data.lastDivePitchDegrees = data.riderForward > 0.01F
                        ? RideCombat.pitchDegrees(pilot) : 0.0;
                data.lastImpactSpeed = data.measuredSpeed;
            }
            // Recovery only runs while airborne. Any interruption resets the counter, so the mount
            // needs 20 consecutive qualifying ticks before markLanded.
            tickGroundedRecovery(pokemon, data);
            MountRamming.tick(pokemon, data);
            BlockSmash.tick(pokemon, data);
        }

        // Ground sprint: only on land, out of flight and water, while the rider
        // accelerates forward and the profile allows sprinting.
        boolean shouldRun = data.accelerating && !data.flying && !data.takeoff
                && !data.swimming && !pokemon.m_20069_() && !pokemon.m_20077_()
                && data.riderForward > 0.1f && cfg.profile().has(MountAbility.SPRINT);
        // The sprint flag is written only when it differs, and the same holds for the FLYING flag
        // below.
        if (pokemon.m_20142_() != shouldRun) {
            pokemon.m_6858_(shouldRun);
        }

        // Keep the FLYING behaviour flag in step with the flight state.
        boolean shouldFly = data.flying || data.takeoff;
        if (pokemon.getBehaviourFlag(PokemonBehaviourFlag.FLYING) != shouldFly) {
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, shouldFly);
        }

        // Sync the derived flight mode when it changes.
        int previousMode = data.syncedFlightMode;
        // The mode is synced only when the evaluator's result differs from the last synced value.
        data.syncedFlightMode = MountFlightStateEvaluator.evaluateSyncedMode(data.flightModeState, buildFlightInput(pokemon, data));
        if (data.syncedFlightMode != previousMode) {
            PRNetwork.syncFlightState(pokemon);
        }

    }

    /**
     * Ends a flight whose mount has stayed on solid ground (not in fluid, not
     * landing, not climbing) for {@link #GROUNDED_RECOVERY_GRACE_TICKS}. The
     * counter is held at zero while a flight grace, takeoff or rider takeoff
     * countdown is running.
     */
    private static void tickGroundedRecovery(PokemonEntity pokemon, FlightData data) {
        if (levelOf(pokemon).f_46443_) return;

        // Any running grace, takeoff or rider takeoff countdown holds the counter at zero, so a
        // short touch of the ground during these never ends the flight.
        if (data.flightGraceTicks > 0 || data.takeoff || data.riderTakeoffTicks > 0) {
            data.groundedAerialRecoveryTicks = 0;
            return;
        }
        if (data.goingUp) {
            data.groundedAerialRecoveryTicks = 0;
            return;
        }

        boolean onGround = pokemon.m_20096_();
        boolean inFluid = pokemon.m_20072_() || pokemon.m_20077_();
        // Standing in fluid or an active landing sequence resets the counter, so only a real stop
        // on solid ground counts.
        if (!onGround || inFluid || data.landing) {
            data.groundedAerialRecoveryTicks = 0;
            return;
        }

        data.groundedAerialRecoveryTicks++;
        if (data.groundedAerialRecoveryTicks >= GROUNDED_RECOVERY_GRACE_TICKS) {
            markLanded(pokemon, data);
        }
    }

    /** Ejects the riders of a mount that is being recalled. */
    public static void ejectRidersForRecall(PokemonEntity pokemon, FlightData data) {
        // Ejecting also ends any flight through markLanded and runs the shared dismount
        // bookkeeping.
        ejectRiders(pokemon, data, "message.dalmedex.recalled_midair");
    }

    // ------------------------------------------------------------------
    // Stamina / water helpers
    // ------------------------------------------------------------------

    /**
     * Drains stamina while airborne and regenerates it otherwise. Syncs at once
     * when the stamina state reports a change, otherwise every
     * {@link #STAMINA_SYNC_INTERVAL} ticks.
     */
    private static void tickStamina(PokemonEntity pokemon, FlightData data, SpeciesFlightConfig cfg) {
        boolean propulsion = data.flying || data.takeoff;
        boolean changed = data.tickStamina(propulsion, maxStamina(pokemon, cfg), cfg.staminaDrainPerTick,
                cfg.staminaRegenPerTick, cfg.staminaRegenDelayTicks, cfg.staminaRecoveryThreshold);
        if (changed) {
            data.staminaSyncTicks = 0;
            PRNetwork.syncFlightState(pokemon);
            return;
        }
        // With an interval of 10, an unchanged state is sent on every tenth tick. A change sends
        // at once and resets the counter, so the next periodic sync comes 10 ticks after it.
        if (++data.staminaSyncTicks >= STAMINA_SYNC_INTERVAL) {
            data.staminaSyncTicks = 0;
            PRNetwork.syncFlightState(pokemon);
        }
    }

    /**
     * Tracks the swimming state of a mount and plays its water cues. Riders of
     * a mount that can neither surf nor dive are ejected.
     *
     * @return true when the riders were ejected and the rest of the tick must
     *         be skipped.
     */
    private static boolean tickWaterBehaviour(PokemonEntity pokemon, FlightData data, SpeciesFlightConfig cfg) {
        boolean inWater = pokemon.m_20069_();
        if (!inWater) {
            if (data.swimming) {
                data.swimming = false;
                data.wasSubmerged = false;
                playWaterSplash(pokemon, false); // leaving the water
                PRNetwork.syncFlightState(pokemon);
            }
            return false;
        }
        // Riders are ejected before swimming is set, so swimming never becomes true for a mount
        // that can neither surf nor dive.
        if (!canRideInWater(pokemon, cfg)) {
            ejectRiders(pokemon, data, "message.dalmedex.cannot_swim");
            return true;
        }
        // A flight that reaches the water ends, unless the mount is climbing
        // or a rider takeoff is still counting down.
        if ((data.flying || data.takeoff) && !data.goingUp && data.riderTakeoffTicks <= 0) {
            // markLanded also plays the landing effects, tries the stomp and starts the landing
            // cooldown.
            markLanded(pokemon, data);
        }
        if (!data.swimming) {
            data.swimming = true;
            playWaterSplash(pokemon, true); // entering the water
            PRNetwork.syncFlightState(pokemon);
        }
        // Cue when the mount goes under or comes back up to the surface.
        boolean submerged = pokemon.m_5842_();
        // Air is the server's to keep: the water controller's refill runs only where the mount is steered.
        if (canDive(pokemon, cfg) && pokemon.m_20197_().get(0) instanceof Player pilot) {
            MountWaterController.keepRiderBreathing(pilot, submerged);
        }
        // The surface cue plays only on the tick the submerged state flips, not every tick.
        if (submerged != data.wasSubmerged) {
            data.wasSubmerged = submerged;
            playSurfaceCross(pokemon, submerged);
        }
        return false;
    }

    /** Splash particles and sound for a mount entering or leaving water, scaled by its width. */
    private static void playWaterSplash(PokemonEntity pokemon, boolean entering) {
        Level level = levelOf(pokemon);
        // Particles are spawned only through a ServerLevel. On any other level the method does
        // nothing.
        if (!(level instanceof ServerLevel sl)) return;
        // The width is floored at 0.6 so narrow mounts still get visible effects. A width of 2.0
        // gives 52 and 28 particles with a spread of 1.0. A width of 0.3 counts as 0.6 and gives
        // 15 and 8 particles with a spread of 0.3.
        float s = Math.max(0.6f, pokemon.m_20205_());
        double r = s * 0.5;
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123769_,
                pokemon.m_20185_(), pokemon.m_20186_() + 0.1, pokemon.m_20189_(),
                (int) (26 * s), r, 0.12, r, 0.22);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123795_,
                pokemon.m_20185_(), pokemon.m_20186_() + 0.1, pokemon.m_20189_(),
                (int) (14 * s), r, 0.10, r, 0.08);
        level.m_6263_(null, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11917_,
                net.minecraft.sounds.SoundSource.NEUTRAL,
                entering ? 0.9f : 0.6f, entering ? 0.95f : 1.15f);
    }

    /** Particles and sound for a mount going under or rising through the water surface. */
    private static void playSurfaceCross(PokemonEntity pokemon, boolean submerging) {
        Level level = levelOf(pokemon);
        if (!(level instanceof ServerLevel sl)) return;
        float s = Math.max(0.6f, pokemon.m_20205_());
        double r = s * 0.45;
        sl.m_8767_(submerging
                        ? net.minecraft.core.particles.ParticleTypes.f_123774_
                        : net.minecraft.core.particles.ParticleTypes.f_123769_,
                pokemon.m_20185_(), pokemon.m_20186_() + pokemon.m_20192_() * 0.5, pokemon.m_20189_(),
                (int) (18 * s), r, 0.2, r, 0.12);
        level.m_6263_(null, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                submerging ? net.minecraft.sounds.SoundEvents.f_12537_
                        : net.minecraft.sounds.SoundEvents.f_12590_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.0f);
    }

    /** Eject every current passenger, showing the given message to players when it is not null. */
    public static void ejectRiders(PokemonEntity pokemon, FlightData data, String messageKey) {
        // The loop runs over a snapshot, so riders leaving the mount cannot change the list it
        // walks.
        for (var rider : List.copyOf(pokemon.m_20197_())) {
            if (rider instanceof ServerPlayer rp) {
                // No fall damage from the drop, and no immediate auto-mount.
                FallGrace.grant(rp);
                CatchMe.blockAutoMount(rp, AUTO_MOUNT_BLOCK_TICKS);
                if (messageKey != null) rp.m_5661_(Component.m_237115_(messageKey), true);
            }
            rider.m_8127_();
            displaceFromMount(pokemon, rider);
        }
        // markLanded reads flying and takeoff to decide on the landing effects and the stomp, so
        // it has to run before onDismount resets the flight state.
        markLanded(pokemon, data);
        onDismount(pokemon, data);
    }

    /** Push a just-dismounted passenger out of the mount's bounding box. */
    private static void displaceFromMount(PokemonEntity pokemon, Entity passenger) {
        // The passenger is placed just outside both half widths plus a 0.35 margin. A mount 2.0
        // wide and a rider 0.6 wide give 1.0 + 0.3 + 0.35 = 1.65.
        double requiredDistance = pokemon.m_20205_() * 0.5 + passenger.m_20205_() * 0.5 + 0.35;
        Vec3 delta = passenger.m_20182_().m_82546_(pokemon.m_20182_());
        double lengthSquared = delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_;
        Vec3 horizontal;
        // A passenger within 0.001 of the mount's centre on the horizontal plane has no usable
        // direction. Their flattened look direction is used instead, or +X when they look straight
        // up or down.
        if (lengthSquared < 0.001 * 0.001) {
            Vec3 forward = passenger.m_20154_();
            horizontal = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
            horizontal = horizontal.m_82556_() < 1.0E-6
                    ? new Vec3(1.0, 0.0, 0.0)
                    : horizontal.m_82541_();
        } else {
            double length = Math.sqrt(lengthSquared);
            horizontal = new Vec3(delta.f_82479_ / length, 0.0, delta.f_82481_ / length);
        }
        // Only the horizontal position moves. The Y offset keeps the passenger at their own height
        // relative to the mount.
        Vec3 safe = pokemon.m_20182_()
                .m_82549_(horizontal.m_82490_(requiredDistance))
                .m_82520_(0.0, passenger.m_20186_() - pokemon.m_20186_(), 0.0);
        passenger.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
    }

    // ------------------------------------------------------------------
    // Shared takeoff/landing ground feedback (server-authored particles + sound)
    // ------------------------------------------------------------------

    /**
     * Ground dust and sounds for a takeoff or a landing, scaled by the mount's
     * width. Does nothing when the profile disables these effects.
     */
    public static void playGroundEffects(PokemonEntity pokemon, boolean takingOff) {
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        // When the profile disables these effects, nothing plays here, and that includes landings
        // triggered by markLanded.
        if (!cfg.takeoffLandingEffects) return;
        Level level = levelOf(pokemon);
        if (!(level instanceof ServerLevel sl)) return;
        double x = pokemon.m_20185_();
        double y = pokemon.m_20186_();
        double z = pokemon.m_20189_();
        float s = Math.max(0.6f, pokemon.m_20205_());
        int dust = (int) (18 * s);
        double r = s * 0.6;
        BlockPos below = pokemon.m_20183_().m_7495_();
        BlockState ground = level.m_8055_(below);
        if (!ground.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), x, y + 0.1, z, dust,
                    r, 0.1, r, takingOff ? 0.35 : 0.2);
        }
        sl.m_8767_(ParticleTypes.f_123796_, x, y + 0.15, z, (int) (10 * s), r, 0.05, r,
                takingOff ? 0.12 : 0.06);
        if (takingOff) {
            // The takeoff pitch drops with size. A width of 2.0 gives 1.15 - 0.1 = 1.05.
            level.m_6263_(null, x, y, z, SoundEvents.f_11893_, SoundSource.NEUTRAL, 0.85f, 1.15f - s * 0.05f);
        } else {
            // Larger mounts land with a lower pitch.
            float sizePitch = Mth.m_14036_(1.15f - s * 0.08f, 0.7f, 1.15f);
            level.m_6263_(null, x, y, z, PRSounds.FLY_LAND.get(), SoundSource.NEUTRAL, 1.0f, sizePitch);
            if (cfg.winged) {
                level.m_6263_(null, x, y, z, PRSounds.LAND_FLAP.get(), SoundSource.NEUTRAL, 0.95f,
                        sizePitch * 1.05f);
            }
            if (!ground.m_60795_()) {
                level.m_6263_(null, x, y, z, ground.m_60827_().m_56776_(), SoundSource.NEUTRAL, 0.9f, 0.75f);
            }
        }
    }

    /**
     * Ends any flight: plays the landing effects and tries a landing stomp if
     * the mount was airborne, then clears the flight state and records the
     * landing time.
     */
    public static void markLanded(PokemonEntity pokemon, FlightData data) {
        // A second call plays no effects, because the flags are already cleared. It still
        // refreshes the landing time and syncs again.
        boolean wasAirborne = data.flying || data.takeoff;
        if (wasAirborne) {
            playGroundEffects(pokemon, false);
            MountLandingStomp.tryTrigger(pokemon, data);
        }
        data.flying = false;
        data.takeoff = false;
        data.hovering = false;
        data.landing = false;
        data.groundedAerialRecoveryTicks = 0;
        data.riderFlightThrottle = 0f;
        data.riderDiveBoostHoldTicks = 0;
        // Start of the landing cooldown checked by requestRiderTakeoff.
        data.lastLandingGameTime = levelOf(pokemon).m_46467_();
        data.takeoff(pokemon).clear();
        pokemon.m_20242_(false);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
        PRNetwork.syncFlightState(pokemon);
    }

    // ------------------------------------------------------------------
    // Dismount / mount bookkeeping
    // ------------------------------------------------------------------

    /**
     * Bookkeeping shared by every dismount path: resets the flight state and,
     * on the server, releases the busy lock and syncs.
     */
    public static void onDismount(PokemonEntity pokemon, FlightData data) {
        // What the mount carries is set down with the rider, before resetFlight forgets it.
        if (!levelOf(pokemon).f_46443_) PokemonCarry.release(pokemon, data);
        data.mounted = false;
        data.resetFlight();
        pokemon.m_20242_(false);
        // The lock, the flags and the sync are handled only on the server side. The client only
        // resets its local flight data.
        if (!levelOf(pokemon).f_46443_) {
            pokemon.m_6858_(false);
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
            // The lock is removed even if it was never added.
            pokemon.getBusyLocks().remove(data.busyLock);
            PRNetwork.syncFlightState(pokemon);
            CatchMe.onDismounted(pokemon);
        }
    }

    /**
     * Bookkeeping shared by every mount path: resets the flight state and, on
     * the server, adds the busy lock so the mob's own AI stops moving it.
     */
    public static void onMount(PokemonEntity pokemon, FlightData data) {
        data.mounted = true;
        data.resetFlight();
        if (levelOf(pokemon).f_46443_) return;
        // The lock is added only once, so the single remove in onDismount leaves none behind.
        if (!pokemon.getBusyLocks().contains(data.busyLock)) {
            pokemon.getBusyLocks().add(data.busyLock);
        }
        pokemon.m_6858_(false);
        pokemon.getNavigation().m_26573_();
        PRNetwork.syncFlightState(pokemon);
        CatchMe.onMounted(pokemon);
    }

    // ------------------------------------------------------------------
    // Derived airborne state
    // ------------------------------------------------------------------

    /** Input for {@link MountFlightStateEvaluator#evaluateSyncedMode}. */
    private static MountFlightStateEvaluator.FlightInput buildFlightInput(PokemonEntity pokemon, FlightData data) {
        double pkx = pokemon.m_20185_();
        double pky = pokemon.m_20186_();
        double pkz = pokemon.m_20189_();
        double heightAboveGround = altitudeAboveTerrain(pokemon);
        // At 6 blocks or less above the terrain, the hint is set whatever the flight state.
        boolean lowAltitudeGlideHint = heightAboveGround <= RIDER_LOW_ALTITUDE_GLIDE;

        return new MountFlightStateEvaluator.FlightInput(
                data.flying,
                data.takeoff,
                data.hovering,
                data.landing,
                data.goingUp,
                data.goingDown,
                data.accelerating,
                lowAltitudeGlideHint,
                pkx,
                pky,
                pkz,
                heightAboveGround,
                RIDER_GLIDE_ENTER_ALTITUDE,
                RIDER_GLIDE_EXIT_ALTITUDE,
                pokemon.m_20184_());
    }

    /** Height of the mount above motion-blocking terrain at its current XZ. */
    public static double altitudeAboveTerrain(PokemonEntity pokemon) {
        int groundY = levelOf(pokemon).m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(pokemon.m_20185_()),
                Mth.m_14107_(pokemon.m_20189_()));
        // The height is measured from the heightmap top, ignoring leaves. The value can be
        // negative below that surface. For example, y = 100.5 over ground 64 gives 36.5, which is
        // below the glide enter altitude of 40.
        return pokemon.m_20186_() - groundY;
    }

    public static String speciesId(PokemonEntity pokemon) {
        return pokemon.getPokemon().getSpecies().showdownId();
    }

    /**
     * Clears the mob's own movement and target before the rider boards.
     */
    private static void prepareForMounting(PokemonEntity pokemon, ServerPlayer player) {
        // These calls are wrapped in a try block, so a failure in them never stops the mount.
        try {
            pokemon.m_21839_(false);
            pokemon.m_21837_(false);
        } catch (Throwable ignored) {
            // best effort
        }
        pokemon.m_6710_(null);
        pokemon.getNavigation().m_26573_();
        player.m_20260_(false);
    }

    /**
     * Removes our own busy lock when no ride session is alive: the data is not
     * marked mounted or the mount has no passengers.
     */
    public static void clearStaleLock(PokemonEntity pokemon, FlightData data) {
        if (data == null) return;
        // A session counts as alive only when the data is marked mounted and the mount has
        // passengers. Mounted without passengers counts as stale.
        boolean sessionAlive = data.mounted && !pokemon.m_20197_().isEmpty();
        // mounted is reset only when a lock of ours was actually removed.
        if (!sessionAlive && pokemon.getBusyLocks().remove(data.busyLock)) {
            data.mounted = false;
            LOGGER.debug("Bloqueo de IA huerfano retirado de {}", speciesId(pokemon));
        }
    }

    /** The first busy lock that is not ours, or null when there is none. */
    public static Object foreignBusyLock(PokemonEntity pokemon, FlightData data) {
        Object own = data != null ? data.busyLock : null;
        for (Object lock : pokemon.getBusyLocks()) {
            // The first lock that is not identical to ours is returned. Null entries are skipped
            // only when the own lock is also null.
            if (lock != own) return lock;
        }
        return null;
    }

    private static String describeLocks(PokemonEntity pokemon) {
        StringBuilder sb = new StringBuilder();
        for (Object lock : pokemon.getBusyLocks()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(lock == null ? "null" : lock.getClass().getName());
        }
        return sb.length() == 0 ? "(ninguno)" : sb.toString();
    }

    // ------------------------------------------------------------------
    // Species water abilities: the config value for configured species,
    // otherwise the Cobblemon form behaviour when auto-detection is enabled.
    // ------------------------------------------------------------------

    /** Whether the mount can ride on the water surface. */
    public static boolean canSurf(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        // A configured species always uses its config value, even false. Auto-detection never
        // overrides it.
        if (DalmeDexConfig.hasSpecies(speciesId(pokemon))) return cfg.canSurf;
        if (!DalmeDexConfig.autoDetectWaterAbilities()) return false;
        try {
            return pokemon.getPokemon().getForm().getBehaviour()
                    .getMoving().getSwim().getCanWalkOnWater();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether the mount can ride underwater. */
    public static boolean canDive(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        // A configured species always uses its dive value. Auto-detection only applies to species
        // without a config entry.
        if (DalmeDexConfig.hasSpecies(speciesId(pokemon))) return cfg.canDive;
        if (!DalmeDexConfig.autoDetectWaterAbilities()) return false;
        try {
            return pokemon.getPokemon().getForm().getBehaviour()
                    .getMoving().getSwim().getCanBreatheUnderwater();
        } catch (Throwable t) {
            return false;
        }
    }

    /** In water but not under it. */
    public static boolean isAtWaterSurface(PokemonEntity pokemon) {
        return pokemon.m_20069_() && !pokemon.m_5842_();
    }

    public static boolean canRideInWater(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        return canSurf(pokemon, cfg) || canDive(pokemon, cfg);
    }

    // ------------------------------------------------------------------
    // Size gate (server-authoritative): a TINY mount can't be ridden. Riders
    // of a grounded mount that fails it are ejected by serverTick every 16 ticks.
    // ------------------------------------------------------------------

    /** True when the mount's size permits riding (or the gate is disabled). */
    public static boolean passesSizeGate(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
        if (!DalmeDexConfig.sizeGateEnabled()) return true;
        // A null cfg skips the exemption and the override, so the measured size decides.
        if (cfg != null) {
            if (cfg.sizeGateExempt) return true;
            SizeClass override = SizeClass.parse(cfg.sizeClassOverride);
            // An override that does not parse falls through to the measured size.
            if (override != null) return override != SizeClass.TINY;
        }
        return SizeClass.measure(pokemon) != SizeClass.TINY;
    }

    /**
     * Why this Pokemon can't be mounted, as a message key, or null when the
     * ride may proceed. An unconfigured species that wears a saddle gets a
     * generated profile that requires the saddle; it is saved and broadcast.
     */
    public static String rideRejection(PokemonEntity pokemon) {
        String speciesId = speciesId(pokemon);
        SpeciesFlightConfig cfg = DalmeDexConfig.forSpecies(speciesId);
        boolean saddled = Saddle.isSaddled(pokemon.getPokemon());

        // This has a side effect. The first ride check of a saddled, unconfigured species creates,
        // saves and broadcasts a profile, so later calls find that profile through forSpecies.
        if (cfg == null && saddled) {
            cfg = AutoProfile.generate(pokemon);
            cfg.origin = "saddle";
            cfg.requiresSaddle = true;
            DalmeDexConfig.putAndSave(speciesId, cfg);
            PRNetwork.broadcastSpeciesProfile(speciesId, cfg);
        }

        if (cfg == null) {
            // For an unconfigured species without a saddle, only the native flyer rule applies.
            // The saddle and size checks below are not run.
            return isFlyableMount(pokemon) ? null : "message.dalmedex.not_flyable";
        }
        SpeciesFlightConfig effective = ProfileResolver.effective(pokemon);
        // The global saddle rule applies even when the profile does not require a saddle. The
        // check uses the effective profile, not only the stored species entry.
        if ((effective.requiresSaddle || DalmeDexConfig.saddleRequiredForAll()) && !saddled) {
            return "message.dalmedex.needs_saddle";
        }
        return passesSizeGate(pokemon, effective) ? null : "message.dalmedex.too_small";
    }

    /**
     * Configured species are always mountable; otherwise, when the config
     * allows any native flyer, a species whose form behaviour can fly.
     */
    public static boolean isFlyableMount(PokemonEntity pokemon) {
        // Any species with a config entry passes, even one whose profile cannot fly.
        if (DalmeDexConfig.forSpecies(speciesId(pokemon)) != null) return true;
        if (!DalmeDexConfig.allowAnyNativeFlyer()) return false;
        try {
            return pokemon.getPokemon().getForm().getBehaviour()
                    .getMoving().getFly().getCanFly();
        } catch (Throwable t) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Engine settings / stamina / speed stat
    // ------------------------------------------------------------------

    /**
     * The species flight settings with base and sprint speed scaled by the
     * speed stat multiplier.
     */
    public static MountFlightSettings effectiveSettings(PokemonEntity pokemon, SpeciesFlightConfig config) {
        MountFlightSettings base = config.toSettings();
        double multiplier = speedStatMultiplier(pokemon, config);
        // Within 0.001 of 1.0 the unscaled settings object is returned as is.
        if (Math.abs(multiplier - 1.0) < 0.001) return base;
        // Only the speeds scale; every other setting stays as configured.
        return new MountFlightSettings(
                base.baseSpeed() * multiplier, base.sprintSpeed() * multiplier,
                base.flightAcceleration(), base.diveSpeedMultiplier(),
                base.diveAcceleration(), base.strafePower(), base.noInputDrag(),
                base.ascendThrust(), base.descendThrust(), base.verticalSpeedLimit(),
                base.descendSpeedLimit(), base.takeoffBoost());
    }

    /**
     * Maps the mount's Speed stat to a multiplier clamped to the profile's
     * limits; 1.0 when the profile gives the stat no influence.
     */
    public static double speedStatMultiplier(PokemonEntity pokemon, SpeciesFlightConfig config) {
        if (config.speedStatInfluence <= 0) return 1.0;
        // Client: prefer the value synced by the server.
        if (levelOf(pokemon).f_46443_) {
            FlightData synced = FlightDataProvider.getOrNull(pokemon);
            // A synced value of zero or less falls through to the local computation.
            if (synced != null && synced.syncedSpeedMultiplier > 0F) {
                return synced.syncedSpeedMultiplier;
            }
        }
        double speedStat;
        try {
            speedStat = pokemon.getPokemon().getSpeed();
        } catch (Throwable t) {
            return 1.0;
        }
        if (speedStat <= 0) return 1.0;
        // A reference that is not positive is replaced by 60, which also avoids dividing by zero.
        double reference = config.speedStatReference > 0 ? config.speedStatReference : 60.0;
        // Example: a Speed stat of 90 with reference 60 and influence 0.5 gives 1 + (1.5 - 1) *
        // 0.5 = 1.25. A stat of 30 gives 0.75. Both are then clamped to the profile's limits.
        double multiplier = 1.0 + (speedStat / reference - 1.0) * config.speedStatInfluence;
        return Mth.m_14008_(multiplier, config.speedStatMinMultiplier, config.speedStatMaxMultiplier);
    }

    /** Max stamina for a mount: base + per-level, at least 20. */
    public static double maxStamina(PokemonEntity pokemon, SpeciesFlightConfig config) {
        int level;
        try {
            level = pokemon.getPokemon().getLevel();
        } catch (Throwable t) {
            level = 1;
        }
        // Example: a base of 50 with 1.5 per level at level 20 gives 80. If the level can't be
        // read, level 1 is used, and the result is never below 20.
        return Math.max(20.0, config.staminaBase + level * config.staminaPerLevel);
    }

    /** The species' horizontal fly speed from its form behaviour, or 0.3 when unavailable. */
    public static double speciesBaseFlySpeed(PokemonEntity pokemon) {
        try {
            return pokemon.getPokemon().getForm()
                    .getBehaviour().getMoving().getFly().getFlySpeedHorizontal();
        } catch (Throwable t) {
            return 0.3;
        }
    }

    /** Dismount requested by the rider. */
    public static void dismountByRequest(PokemonEntity pokemon, ServerPlayer player) {
        // With nothing solid under the rider, look for nearby ground to put them on.
        Vec3 groundPos = needsLanding(player) ? nearbyGround(pokemon) : null;
        player.m_8127_();
        // Keep the rider from being auto-mounted again right away.
        CatchMe.blockAutoMount(player, AUTO_MOUNT_BLOCK_TICKS);
        if (groundPos != null) {
            player.m_6021_(groundPos.f_82479_, groundPos.f_82480_, groundPos.f_82481_);
            player.f_19789_ = 0;
        }
    }

    /** True when the loaded block below the rider has no collision shape or holds a fluid. */
    private static boolean needsLanding(ServerPlayer player) {
        var below = player.m_20183_().m_7495_();
        Level level = player.m_9236_();
        if (!level.m_46805_(below)) return false;
        var state = level.m_8055_(below);
        return state.m_60812_(level, below).m_83281_() || !state.m_60819_().m_76178_();
    }

    /**
     * Searches for ground near the mount at the given radii and angles, or
     * returns null when none is found.
     */
    private static Vec3 nearbyGround(PokemonEntity pokemon) {
        // This covers 5 radii and 8 headings 45 degrees apart, 40 candidate spots in all.
        return MountSeat.findNearbyGround(pokemon,
                new double[] {0, 1.5, 2.5, 3.5, 5.0},
                new int[]    {0, 45, 90, 135, 180, 225, 270, 315},
                8);
    }

    /** A ground position around the mount where the passenger can be put down. */
    public static Vec3 safeDismount(PokemonEntity pokemon, LivingEntity passenger) {
        // This covers 3 radii and 10 headings spread to both sides of the first one, 30 candidates
        // in all.
        return MountSeat.findRadialGroundDismount(passenger, pokemon,
                new double[] {2.5, 3.5, 1.8},
                new int[] {0, 30, -30, 60, -60, 90, -90, 150, -150, 180},
                6, 2.0);
    }
}
