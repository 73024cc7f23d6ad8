package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.ProfileResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side autonomous flight to a destination.
 *
 * <p>A grounded mount first hops up (LIFTOFF), then climbs toward a cruise altitude (ASCEND),
 * holds that altitude while flying toward the destination (CRUISE), and finally glides down onto
 * a safe landing spot (DESCEND). Descent is distance-based: it begins once the horizontal
 * distance falls to what the climb angle needs to lose the current height. The mount is moved
 * directly each tick with gravity disabled while the run is active.</p>
 */
public final class AutoFlightController {
    private AutoFlightController() {}

    public enum Phase { PREPARE, LIFTOFF, ASCEND, CRUISE, DESCEND }

    /**
     * Mutable state for one run. It is read and changed by the tick methods below and by
     * toggleFreeView.
     */
    public static final class Run {
        final UUID playerId;
        final int pokemonId;
        final Vec3 destination;
        Phase phase = Phase.PREPARE;
        double cruiseY;
        /** Free-view toggle state for this run. */
        boolean viewFree;
        int ticks;
        /** Current horizontal speed (eased). */
        double speed;
        /** Current vertical speed applied to the entity (eased for a smooth climb/descent). */
        double vy;
        /** Y the liftoff hop climbs from. */
        double liftoffStartY;
        /** Horizontal distance to the destination when descent began. */
        double descentTotal;
        /** Height above the destination at descent start. */
        double descentHeight;
        /** Consecutive liftoff ticks in which the hop made no progress. */
        int stuckTicks;

        Run(UUID playerId, int pokemonId, Vec3 destination) {
            this.playerId = playerId;
            this.pokemonId = pokemonId;
            this.destination = destination;
        }

        public Phase phase() { return phase; }
    }

    /**
     * Keyed by rider UUID. start() refuses a second run for the same key, so each rider has at
     * most one run.
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    /**
     * 6000 ticks, which is five minutes at 20 ticks per second. A timed-out run ends with the
     * mount still flying.
     */
    private static final int MAX_TICKS = 20 * 60 * 5; // hard cap so a failed landing can't run forever
    /**
     * Per-tick change of vertical speed. overshoot() uses the same rate, so changing this alone
     * makes the descent-start prediction wrong.
     */
    private static final double VY_RATE = 0.05;

    /** Returns an error component on failure, or null when the autonomous flight started. */
    public static Component start(ServerPlayer player, Vec3 destination) {
        if (!DalmeDexConfig.autoFlyEnabled()) return Component.m_237115_("message.dalmedex.tpfly_disabled");
        // Checked before any other state is read, so a second call never replaces or resets a
        // running flight.
        if (ACTIVE.containsKey(player.m_20148_())) return Component.m_237115_("message.dalmedex.tpfly_already");
        if (!(player.m_20202_() instanceof PokemonEntity pokemon)) return Component.m_237115_("message.dalmedex.tpfly_not_mounted");
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) return Component.m_237115_("message.dalmedex.tpfly_not_mounted");
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        if (!cfg.canFly) return Component.m_237115_("message.dalmedex.tpfly_cannot_fly");
        // Only route to destinations with a safe landing spot.
        BlockPos safeGround = AutoFlightRoute.findSafeLanding(player.m_9236_(), destination.f_82479_, destination.f_82481_);
        if (safeGround == null) {
            return Component.m_237115_("message.dalmedex.tpfly_unsafe_destination");
        }
        // One block above the landing block, so the destination is the space the mount stands in.
        Vec3 safeDestination = new Vec3(destination.f_82479_, safeGround.m_123342_() + 1, destination.f_82481_);

        Run run = new Run(player.m_20148_(), pokemon.m_19879_(), safeDestination);
        // cruiseY is needed by the ceiling check below. That check only runs for grounded mounts.
        run.cruiseY = AutoFlightRoute.cruiseAltitude(player.m_9236_(), pokemon.m_20182_(), safeDestination);

        boolean airborne = data.flying || data.takeoff || !pokemon.m_20096_();
        // An airborne mount skips the hop and climb. Its current speeds are carried over below so
        // the takeover starts without a jolt.
        run.phase = airborne ? Phase.CRUISE : Phase.LIFTOFF;
        run.liftoffStartY = pokemon.m_20186_();
        if (airborne) {
            Vec3 v = pokemon.m_20184_();
            run.speed = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
            run.vy = v.f_82480_;
        }
        // All refusals happen before any flag is changed, so a refused start leaves the mount as
        // it was.
        if (!airborne && AutoFlightRoute.hasCeiling(player.m_9236_(), pokemon, run.cruiseY)) {
            return Component.m_237115_("message.dalmedex.tpfly_blocked");
        }
        double dx0 = destination.f_82479_ - pokemon.m_20185_();
        double dz0 = destination.f_82481_ - pokemon.m_20189_();
        if (dx0 * dx0 + dz0 * dz0 > 0.0001) {
            // Same heading formula as face(). The rider is given this heading so rider and mount
            // point the same way.
            float heading = (float) (Math.toDegrees(Math.atan2(dz0, dx0)) - 90.0);
            face(pokemon, dx0, dz0);
            player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), heading, player.m_146909_());
        }
        data.autoFlight = true;
        data.flying = true;
        data.takeoff = false;
        // The lock is added only when absent, so repeated runs never stack duplicate locks.
        if (!pokemon.getBusyLocks().contains(data.busyLock)) pokemon.getBusyLocks().add(data.busyLock);
        pokemon.getNavigation().m_26573_();
        pokemon.m_6710_(null);
        pokemon.m_20242_(true);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        // Registered only after every flag is set. serverTick never sees a half-initialised run.
        ACTIVE.put(player.m_20148_(), run);
        PRNetwork.syncFlightState(pokemon);
        player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_started"), true);
        return null;
    }

    /** Stop autonomous flight; the Pokémon keeps flying and control returns to the rider. */
    public static boolean cancel(ServerPlayer player) {
        // Removed before finish() so serverTick cannot tick this run again. The mount is then
        // released still flying.
        Run run = ACTIVE.remove(player.m_20148_());
        if (run == null) return false;
        finish(player, run, true);
        player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_cancelled"), true);
        return true;
    }

    /** Toggles free view for the current autonomous run. */
    public static void toggleFreeView(ServerPlayer player) {
        Run run = ACTIVE.get(player.m_20148_());
        if (run != null) run.viewFree = !run.viewFree;
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    /** Ends the run and releases the Pokémon; {@code keepFlying} leaves it in flight under rider control. */
    private static void finish(ServerPlayer player, Run run, boolean keepFlying) {
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        // If the mount is gone, the run simply ends and no flight flags are reset.
        if (!(entity instanceof PokemonEntity pokemon)) return;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return;
        data.autoFlight = false;
        pokemon.m_20242_(false);
        if (keepFlying) {
            data.flying = true;
        } else {
            data.flying = false;
            data.takeoff = false;
            data.landing = false;
            data.riderTakeoffTicks = 0;
            data.flightGraceTicks = 0;
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
        }
        // While the rider is still on the mount, the busy lock is kept. It is dropped only once
        // they have dismounted.
        if (player.m_20202_() != pokemon) pokemon.getBusyLocks().remove(data.busyLock);
        pokemon.m_20256_(Vec3.f_82478_);
        pokemon.f_19812_ = true;
        PRNetwork.syncFlightState(pokemon);
    }

    public static void serverTick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // Ended runs are collected first because removing from ACTIVE while iterating its values
        // would throw.
        List<Run> finished = new ArrayList<>();
        for (Run run : ACTIVE.values()) {
            if (!tickRun(server, run)) finished.add(run);
        }
        // The two-argument remove only deletes the entry if it still maps to this exact run.
        for (Run run : finished) ACTIVE.remove(run.playerId, run);
    }

    /** Advances one run. Returns false once the run has ended and should be dropped. */
    private static boolean tickRun(MinecraftServer server, Run run) {
        ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
        // A missing rider or mount drops the run without calling finish(), so the mount's flags
        // are not reset.
        if (player == null) return false;
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        if (!(entity instanceof PokemonEntity pokemon) || !pokemon.m_6084_()) return false;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) return false;
        // The rider dismounted: end the run and stop flying.
        if (player.m_20202_() != pokemon) {
            finish(player, run, false);
            return false;
        }
        // The counter is pre-incremented, so the timeout fires on tick MAX_TICKS + 1.
        if (++run.ticks > MAX_TICKS) {
            finish(player, run, true);
            player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_timeout"), true);
            return false;
        }

        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        MountFlightSettings settings = FlightLifecycle.effectiveSettings(pokemon, cfg);
        // Recomputed every tick, so profile and config changes apply mid-flight.
        double cruiseSpeed = settings.sprintSpeed() * DalmeDexConfig.cruiseSpeedMultiplier();

        switch (run.phase) {
            case PREPARE -> run.phase = Phase.LIFTOFF;
            case LIFTOFF -> tickLiftoff(pokemon, run);
            case ASCEND -> tickClimb(pokemon, run, cruiseSpeed);
            case CRUISE -> tickCruise(pokemon, run, cruiseSpeed);
            case DESCEND -> {
                if (tickDescend(player, pokemon, run, cruiseSpeed)) {
                    finish(player, run, false);
                    player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_arrived"), true);
                    return false;
                }
            }
        }
        return true;
    }

    /** Short vertical hop up from the ground; hands off to ASCEND once the hop is done or stalls. */
    private static void tickLiftoff(PokemonEntity pokemon, Run run) {
        // The hop never rises above cruiseY. If it would be 0.5 blocks or less, liftoff is
        // skipped.
        double hop = Math.min(DalmeDexConfig.autoFlyLiftoffHeight(), Math.max(0.0, run.cruiseY - run.liftoffStartY));
        double climbed = pokemon.m_20186_() - run.liftoffStartY;
        // stuckTicks > 6 means seven consecutive ticks rising less than 0.01 blocks, for example
        // under an overhang. The climb then takes over with its wall handling.
        if (hop <= 0.5 || climbed >= hop - 0.05 || run.stuckTicks > 6) {
            run.phase = Phase.ASCEND;
            return;
        }
        double peak = Math.min(0.6, DalmeDexConfig.ascendSpeed() * 0.5);
        // Capped by the height still to go, so the last hop tick lands exactly on the hop height
        // instead of past it.
        double vy = Math.min(hop - climbed, AutoFlightPlan.liftoffVy(climbed, hop, peak));
        double before = pokemon.m_20186_();
        run.vy = vy;
        move(pokemon, new Vec3(0, vy, 0));
        run.stuckTicks = (pokemon.m_20186_() - before < 0.01) ? run.stuckTicks + 1 : 0;
        double dx = run.destination.f_82479_ - pokemon.m_20185_();
        double dz = run.destination.f_82481_ - pokemon.m_20189_();
        if (dx * dx + dz * dz > 0.0001) face(pokemon, dx, dz);
    }

    /**
     * Climb toward the cruise altitude while flying toward the destination. Switches to descent if
     * the destination is already close enough, and to CRUISE once near the cruise altitude.
     */
    private static void tickClimb(PokemonEntity pokemon, Run run, double cruiseSpeed) {
        Vec3 pos = pokemon.m_20182_();
        double dx = run.destination.f_82479_ - pos.f_82479_;
        double dz = run.destination.f_82481_ - pos.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double angle = DalmeDexConfig.autoFlyClimbAngleDegrees();
        double heightAboveDest = pos.f_82480_ - run.destination.f_82480_;
        // Include the height the current climb speed will still carry before it levels off.
        double predicted = heightAboveDest + AutoFlightPlan.overshoot(run.vy, VY_RATE);
        // Within 2 blocks of the destination height there is nothing to glide down, so the climb
        // continues.
        if (heightAboveDest > 2.0
                && horizontal <= AutoFlightPlan.descentStartDistance(predicted, angle, DalmeDexConfig.descentDistance())) {
            beginDescent(run, horizontal, heightAboveDest);
            return;
        }
        double remaining = run.cruiseY - pos.f_82480_;
        if (remaining <= 1.5) {
            run.phase = Phase.CRUISE;
            return;
        }
        double ascend = DalmeDexConfig.ascendSpeed();
        double brake = DalmeDexConfig.autoFlyBrakeDecel();
        // Target speed brakes to stop about 1 block short of the destination.
        double target = AutoFlightPlan.targetSpeed(cruiseSpeed, horizontal - 1.0, brake, 0.0);
        run.speed = AutoFlightPlan.approach(run.speed, target, DalmeDexConfig.autoFlyAccel(), brake);
        double desiredVy = AutoFlightPlan.climbVy(run.speed, angle, remaining, ascend, 0.12);
        if (pokemon.f_19862_) {
            // Blocked by a wall: creep forward and climb straight up.
            run.speed = Math.min(run.speed, 0.1);
            // Straight up, at most the remaining height, so a blocked climb cannot overshoot
            // cruiseY.
            desiredVy = Math.min(remaining, ascend);
        }
        run.vy = approachSymmetric(run.vy, desiredVy, VY_RATE);
        stepTowards(pokemon, dx, dz, horizontal, run.speed, run.vy);
    }

    /** Hold the cruise altitude while flying toward the destination; starts descent when close enough. */
    private static void tickCruise(PokemonEntity pokemon, Run run, double cruiseSpeed) {
        Vec3 pos = pokemon.m_20182_();
        double dx = run.destination.f_82479_ - pos.f_82479_;
        double dz = run.destination.f_82481_ - pos.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double heightAboveDest = pos.f_82480_ - run.destination.f_82480_;
        double angle = DalmeDexConfig.autoFlyClimbAngleDegrees();
        if (horizontal <= AutoFlightPlan.descentStartDistance(heightAboveDest, angle, DalmeDexConfig.descentDistance())) {
            beginDescent(run, horizontal, heightAboveDest);
            return;
        }
        double ascend = DalmeDexConfig.ascendSpeed();
        double brake = DalmeDexConfig.autoFlyBrakeDecel();
        // Keep a 0.1 blocks/tick speed floor while cruising.
        double target = AutoFlightPlan.targetSpeed(cruiseSpeed, horizontal - 1.0, brake, 0.1);
        run.speed = AutoFlightPlan.approach(run.speed, target, DalmeDexConfig.autoFlyAccel(), brake);
        // Proportional hold toward the cruise altitude, limited to half the ascend speed.
        double desiredVy = clamp((run.cruiseY - pos.f_82480_) * 0.08, -ascend * 0.5, ascend * 0.5);
        if (pokemon.f_19862_) {
            // Blocked by a wall: climb over it.
            desiredVy = ascend * 0.6;
        }
        run.vy = approachSymmetric(run.vy, desiredVy, VY_RATE);
        stepTowards(pokemon, dx, dz, horizontal, run.speed, run.vy);
    }

    /** Switches to DESCEND and records the horizontal distance and height at which it started. */
    private static void beginDescent(Run run, double horizontal, double heightAboveDest) {
        run.phase = Phase.DESCEND;
        // A minimum of 1 keeps the glide curve's total distance above zero.
        run.descentTotal = Math.max(1.0, horizontal);
        run.descentHeight = Math.max(0.0, heightAboveDest);
    }

    /** Returns true once the landing is resolved. */
    private static boolean tickDescend(ServerPlayer player, PokemonEntity pokemon, Run run, double cruiseSpeed) {
        Vec3 pos = pokemon.m_20182_();
        // Ground is sampled again every tick, so the final sink tracks the actual surface under
        // the destination.
        double groundY = AutoFlightRoute.groundAt(player.m_9236_(), run.destination.f_82479_, run.destination.f_82481_);
        double dx = run.destination.f_82479_ - pos.f_82479_;
        double dz = run.destination.f_82481_ - pos.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double toGround = pos.f_82480_ - groundY;
        // Close enough to the ground and the destination, or already landed nearby: done.
        if ((toGround <= 0.6 && horizontal <= 2.0) || (pokemon.m_20096_() && horizontal <= 4.0)) {
            return true;
        }
        double ascend = DalmeDexConfig.ascendSpeed();
        double brake = DalmeDexConfig.autoFlyBrakeDecel();
        // The 0.06 floor keeps the mount creeping forward so it always reaches the 2-block landing
        // zone.
        double target = AutoFlightPlan.targetSpeed(cruiseSpeed, horizontal - 1.0, brake, 0.06);
        run.speed = AutoFlightPlan.approach(run.speed, target, DalmeDexConfig.autoFlyAccel(), brake);
        double step = Math.min(run.speed, horizontal);
        // Follow the glide curve by the remaining horizontal distance: the vertical speed is the
        // curve's change over this tick's step, plus a correction toward the curve's height.
        double total = Math.max(1.0, run.descentTotal - 2.0);
        double glideNow = AutoFlightPlan.glideHeight(Math.max(0.0, horizontal - 2.0), total, run.descentHeight);
        double glideNext = AutoFlightPlan.glideHeight(Math.max(0.0, horizontal - step - 2.0), total, run.descentHeight);
        // The first term is the curve's drop over this tick. The 0.15 term pulls 15% of the height
        // error back each tick. Falling is allowed up to the full ascend speed, rising only up to
        // half.
        double desiredVy = clamp(glideNext - glideNow + 0.15 * ((groundY + glideNow) - pos.f_82480_),
                -ascend, ascend * 0.5);
        // Over the landing spot: sink proportionally to the height left, within bounds.
        if (horizontal <= 2.0) {
            // Example: 1 block above ground sinks at 0.25. The clamp keeps the rate between 0.1
            // and 0.35 blocks per tick.
            desiredVy = -clamp(toGround * 0.25, 0.1, 0.35);
        } else if (pokemon.f_19862_ && toGround > 1.5) {
            // Blocked by a wall while still high: climb over it.
            desiredVy = Math.max(desiredVy, 0.3);
        }
        // Eased at 0.06 rather than VY_RATE. This run is never fed to overshoot().
        run.vy = approachSymmetric(run.vy, desiredVy, 0.06);
        stepTowards(pokemon, dx, dz, horizontal, run.speed, run.vy);
        return false;
    }

    /** Moves the entity horizontally toward the destination at {@code speed} with vertical {@code vy}. */
    private static void stepTowards(PokemonEntity pokemon, double dx, double dz, double horizontal, double speed, double vy) {
        // Never steps past the destination horizontally.
        double step = Math.min(speed, horizontal);
        // Below 0.0001 the direction is undefined, so horizontal motion stops and the heading is
        // left as is.
        double sx = (horizontal > 0.0001) ? dx / horizontal * step : 0.0;
        double sz = (horizontal > 0.0001) ? dz / horizontal * step : 0.0;
        if (horizontal > 0.0001) face(pokemon, dx, dz);
        // Gravity is off while a run is active, so this delta is the mount's whole motion for the
        // tick.
        move(pokemon, new Vec3(sx, vy, sz));
    }

    /** Move toward {@code target} by at most {@code rate}, shared climb/descend easing. */
    private static double approachSymmetric(double current, double target, double rate) {
        // Never passes the target, so a change of sign in the target eases through zero over
        // several ticks.
        return current < target ? Math.min(target, current + rate) : Math.max(target, current - rate);
    }

    private static void move(PokemonEntity pokemon, Vec3 delta) {
        pokemon.m_20256_(delta);
        pokemon.m_6478_(MoverType.SELF, delta);
        pokemon.f_19789_ = 0.0F;
        pokemon.f_19812_ = true;
    }

    private static void face(PokemonEntity pokemon, double dx, double dz) {
        // Example: dz = 1, dx = 0 gives yaw 0; dx = 1, dz = 0 gives -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        pokemon.m_146922_(yaw);
        pokemon.f_20883_ = yaw;
        pokemon.f_20885_ = yaw;
    }

    private static double clamp(double v, double min, double max) {
        // Returns min whenever v < min, before max is applied.
        return v < min ? min : Math.min(v, max);
    }
}
