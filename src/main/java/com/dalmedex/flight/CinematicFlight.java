/*
 * Carries a player to a chosen point on a mount in a scripted, server-side cutscene, with the
 * mount's path and the client camera driven tick by tick. `start` picks a mount, switches it
 * straight into auto-flight, stores one `Run` per player UUID in `ACTIVE` and aims the opening
 * shot. `serverTick` calls `tickRun` for every stored run; each phase moves the mount along a
 * quadratic Bezier arc and calls `advance`, which resets the phase tick counter and sends the new
 * phase to the client. Every path that ends a run goes through `finish`, which clears the mount's
 * flight flags and switches the client camera off; entries leave `ACTIVE` through `cancel` or
 * through the removal step after the tick loop.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.PRNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The cinematic auto-flight cutscene. Server only; the camera state is sent to the player
 * through {@link PRNetwork#syncCinematic}.
 *
 * <p>The mount is moved entirely from here, in these phases:
 * <ol>
 *   <li><b>ESTABLISH</b> – the mount is held at the off-screen entry point.</li>
 *   <li><b>APPROACH</b> – flies along an arc from the entry point to its owner, who is then
 *       mounted and kept in auto-flight.</li>
 *   <li><b>EXIT</b> – flies out to the far side.</li>
 *   <li><b>FADE</b> – teleports above the destination and waits for it to load.</li>
 *   <li><b>ARRIVE</b> – flies in along an arc to the destination.</li>
 *   <li><b>DROPOFF</b> – hovers at the destination, then the rider dismounts and the flight ends.</li>
 * </ol>
 */
public final class CinematicFlight {

    /**
     * At most one run per player, because `start` refuses a player who already has an entry; keyed
     * by the player's UUID so a run survives entity changes.
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();

    private static final int ESTABLISH_TICKS = 30;
    private static final int APPROACH_TICKS = 40;
    private static final int EXIT_TICKS = 25;
    /**
     * FADE waits at least this many ticks even when the destination is already loaded;
     * `FADE_MAX_TICKS` caps the wait when it never reports loaded.
     */
    private static final int FADE_MIN_TICKS = 20;
    private static final int FADE_MAX_TICKS = 100;
    private static final int ARRIVE_TICKS = 50;
    private static final int DROPOFF_TICKS = 15;

    /**
     * Half-size of the search box: the player's bounding box is grown by 48 blocks on every axis.
     */
    private static final double SEARCH_RADIUS = 48.0;
    /**
     * Multiplies the configured camera distance; for example a distance of 4 puts the entry point
     * 10.4 blocks to the side and the exit point 8.8.
     */
    private static final double ENTRY_DISTANCE_FACTOR = 2.6;
    private static final double EXIT_DISTANCE_FACTOR = 2.2;

    private CinematicFlight() {
    }

    /**
     * Kick off a cinematic flight. Returns null on success, otherwise a localizable failure
     * message. Prefers the pokemon the player is already riding, then an owned flyable in range,
     * then a summon from the party.
     */
    public static Component start(ServerPlayer player, Vec3 destination) {
        // A second request while a run is active is rejected before any mount is touched.
        if (ACTIVE.containsKey(player.m_20148_())) {
            return Component.m_237115_("message.dalmedex.tpfly_already");
        }

        // Only the X and Z of the request are used; the requested Y is replaced by one block above
        // the safe ground found there.
        BlockPos safeGround = AutoFlightRoute.findSafeLanding(
                player.m_9236_(), destination.f_82479_, destination.f_82481_);
        if (safeGround == null) {
            return Component.m_237115_("message.dalmedex.tpfly_unsafe_destination");
        }
        Vec3 safeDestination = new Vec3(destination.f_82479_, safeGround.m_123342_() + 1, destination.f_82481_);

        // A mount the player already rides needs no pickup, so ESTABLISH later jumps straight to
        // EXIT and APPROACH is skipped.
        boolean needsPickup = true;
        PokemonEntity pokemon = null;
        if (player.m_20202_() instanceof PokemonEntity ridden) {
            pokemon = ridden;
            needsPickup = false;
        } else {
            pokemon = findOwnedMount(player);
            if (pokemon == null) {
                pokemon = summonFromParty(player);
            }
        }
        if (pokemon == null) {
            return Component.m_237115_("message.dalmedex.pickup_no_pokemon");
        }

        // A mount without flight data gets the same message as having no mount at all.
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) {
            return Component.m_237115_("message.dalmedex.pickup_no_pokemon");
        }

        // The random `fromLeft` picks the side: the mount enters from one side and leaves on the
        // opposite one.
        Run run = new Run(player.m_20148_(), pokemon.m_19879_(), safeDestination,
                player.m_217043_().m_188499_(), needsPickup);
        // Entry is 6 blocks up and exit 9 blocks up, on opposite sides of the player, both
        // measured from where the player stands now.
        run.entry = offscreenPoint(player.m_20182_(), player.m_146908_(), run.fromLeft, 6.0, ENTRY_DISTANCE_FACTOR);
        run.exit = offscreenPoint(player.m_20182_(), player.m_146908_(), !run.fromLeft, 9.0, EXIT_DISTANCE_FACTOR);

        // Put the mount into auto-flight directly instead of a takeoff.
        data.autoFlight = true;
        data.flying = true;
        data.takeoff = false;
        // The lock is only added if absent, so the lock list never holds duplicate entries.
        if (!pokemon.getBusyLocks().contains(data.busyLock)) {
            pokemon.getBusyLocks().add(data.busyLock);
        }
        // Navigation is stopped, the target cleared and gravity turned off, because from here on
        // only this class moves the mount.
        pokemon.getNavigation().m_26573_();
        pokemon.m_6710_(null);
        pokemon.m_20242_(true);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        // A mount the player is riding stays where it is; only a fetched mount is moved to the
        // entry point.
        if (needsPickup) {
            // Place the mount at the off-screen entry point, facing the player.
            pokemon.m_6021_(run.entry.f_82479_, run.entry.f_82480_, run.entry.f_82481_);
            pokemon.m_20256_(Vec3.f_82478_);
            faceTowards(pokemon, player.m_20182_());
        }
        // The run is stored before the syncs below, so `isActive` already reports true when the
        // client receives them.
        ACTIVE.put(player.m_20148_(), run);
        PRNetwork.syncFlightState(pokemon);

        // Aim the camera from the opening tripod anchor at the player.
        Vec3 originAnchor = tripodAnchor(player.m_20182_(), player.m_146908_(), !run.fromLeft, 3.0);
        aimCameraAt(player, originAnchor, player.m_20182_().m_82520_(0.0, 1.1, 0.0));
        // The opening phase is sent together with the camera anchor; a null return tells the
        // caller the flight started.
        PRNetwork.syncCinematic(player, run.phase, true, originAnchor);
        return null;
    }

    private static PokemonEntity findOwnedMount(ServerPlayer player) {
        // Picks the nearest candidate by squared distance among live, unridden, owned, flyable
        // mounts that are not battling; on equal distance the first one found wins.
        AABB box = player.m_20191_().m_82400_(SEARCH_RADIUS);
        PokemonEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (PokemonEntity pokemon : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (!pokemon.m_6084_() || !pokemon.m_20197_().isEmpty()) {
                continue;
            }
            if (!pokemon.getPokemon().belongsTo(player) || !FlightLifecycle.isFlyableMount(pokemon)) {
                continue;
            }
            if (pokemon.isBattling()) {
                continue;
            }
            double d = pokemon.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                best = pokemon;
            }
        }
        return best;
    }

    private static PokemonEntity summonFromParty(ServerPlayer player) {
        try {
            // Walks the party in order and returns the first usable member: an already sent-out
            // entity that is unridden and flyable, otherwise a newly sent-out one whose species
            // has a config entry.
            Iterable<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(player);
            Vec3 spawnAt = player.m_20182_();
            for (Pokemon member : party) {
                if (member == null || member.isFainted()) {
                    continue;
                }
                PokemonEntity existing = member.getEntity();
                if (existing != null) {
                    // A member already out but ridden or not flyable is skipped; it is not sent
                    // out a second time.
                    if (existing.m_20197_().isEmpty() && FlightLifecycle.isFlyableMount(existing)) {
                        return existing;
                    }
                    continue;
                }
                if (DalmeDexConfig.forSpecies(member.getSpecies().showdownId()) == null) {
                    continue;
                }
                // The new entity appears at the player's position; the callback does nothing.
                PokemonEntity spawned = member.sendOut(
                        (ServerLevel) player.m_9236_(),
                        spawnAt,
                        null,
                        spawnedEntity -> Unit.INSTANCE);
                if (spawned != null) {
                    return spawned;
                }
            }
        } catch (Throwable ignored) {
            // Any failure counts as no mount available.
        }
        return null;
    }

    /** A point to the player's left or right, raised by {@code height}, scaled from the camera distance. */
    private static Vec3 offscreenPoint(Vec3 around, float yaw, boolean left, double height, double distanceFactor) {
        // (cos yaw, sin yaw) is the sideways axis at right angles to the facing (-sin yaw, cos
        // yaw); at yaw 0 with `left` true the point lands at negative X.
        double yawRad = Math.toRadians(yaw);
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);
        double distance = DalmeDexConfig.cinematicCameraDistance() * distanceFactor;
        double sign = left ? -1.0 : 1.0;
        return around.m_82520_(sideX * distance * sign, height, sideZ * distance * sign);
    }

    /** Camera position for the tripod shot: pulled back behind the focus, off to one side and raised. */
    private static Vec3 tripodAnchor(Vec3 focus, float yaw, boolean sideLeft, double extraHeight) {
        double yawRad = Math.toRadians(yaw);
        // Example with camera distance 4 at yaw 0: forward is +Z, so the anchor is 8 blocks toward
        // -Z, 2.4 blocks sideways and 2 plus `extraHeight` blocks up from the focus.
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);
        double distance = DalmeDexConfig.cinematicCameraDistance();
        double pullBack = distance * 2.0;
        double lateral = distance * 0.6;
        double height = distance * 0.5 + extraHeight;
        // The sign rule here is the reverse of `offscreenPoint`'s: `sideLeft` true gives +1.
        double sign = sideLeft ? 1.0 : -1.0;
        return focus.m_82492_(forwardX * pullBack, 0.0, forwardZ * pullBack)
                .m_82520_(sideX * lateral * sign, height, sideZ * lateral * sign);
    }

    /**
     * Turn the player's view so it looks from {@code from} towards {@code focus}, keeping the
     * player's position unchanged.
     */
    private static void aimCameraAt(ServerPlayer player, Vec3 from, Vec3 focus) {
        Vec3 dir = focus.m_82546_(from);
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Only a zero-length direction is skipped; a purely vertical one still gets a pitch.
        if (horizontal < 1.0E-6 && Math.abs(dir.f_82480_) < 1.0E-6) {
            return;
        }
        // The -90 turns atan2's angle from +X into the game's yaw, where 0 faces +Z; a direction
        // of (0,0,1) gives atan2 = 90 and yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dir.f_82480_, horizontal));
        // The player's own coordinates are sent with the new yaw and pitch, so only the view
        // turns.
        player.f_8906_.m_9774_(
                player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
    }

    public static boolean cancel(ServerPlayer player) {
        // The entry is removed before `finish`, so a following `serverTick` no longer sees this
        // run.
        Run run = ACTIVE.remove(player.m_20148_());
        if (run == null) {
            return false;
        }
        finish(player, run);
        player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_cancelled"), true);
        return true;
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    private static void finish(ServerPlayer player, Run run) {
        // The mount is looked up by numeric id in the player's current level; if it cannot be
        // found there, only the client camera is reset.
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        if (entity instanceof PokemonEntity pokemon) {
            FlightData data = FlightDataProvider.getOrNull(pokemon);
            if (data != null) {
                data.autoFlight = false;
                data.flying = false;
                data.takeoff = false;
                data.landing = false;
                data.riderTakeoffTicks = 0;
                data.flightGraceTicks = 0;
                pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
                // While the player still rides the mount, its busy lock is left in place.
                if (player.m_20202_() != pokemon) {
                    pokemon.getBusyLocks().remove(data.busyLock);
                }
            }
            pokemon.m_20242_(false);
            pokemon.m_20256_(Vec3.f_82478_);
            pokemon.f_19812_ = true;
            PRNetwork.syncFlightState(pokemon);
        }
        PRNetwork.syncCinematic(player, null, false);
    }

    public static void serverTick(MinecraftServer server) {
        // An empty map returns at once, so idle ticks cost nothing.
        if (ACTIVE.isEmpty()) {
            return;
        }
        List<Run> finished = new ArrayList<>();
        for (Run run : ACTIVE.values()) {
            if (!tickRun(server, run)) {
                finished.add(run);
            }
        }
        // Removal waits until after the loop so the map is not changed while it is being iterated;
        // `remove(key, value)` removes only that exact run.
        for (Run run : finished) {
            ACTIVE.remove(run.playerId, run);
        }
    }

    /** @return false when the run has ended (naturally, or because a participant vanished). */
    private static boolean tickRun(MinecraftServer server, Run run) {
        ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
        // An offline player ends the run without `finish` being called.
        if (player == null) {
            return false;
        }
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        if (!(entity instanceof PokemonEntity pokemon) || !pokemon.m_6084_()) {
            finish(player, run);
            player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_cancelled"), true);
            return false;
        }

        // The counter rises before the phase logic, so the first tick of a phase sees 1; APPROACH
        // thus reaches t = 1 on its 40th tick.
        run.ticks++;
        // Keep the mount in a hover pose while it is not yet ridden during the opening phases.
        if (player.m_20202_() != pokemon
                && (run.phase == Phase.ESTABLISH || run.phase == Phase.APPROACH)) {
            lockHoverPose(pokemon);
        }
        switch (run.phase) {
            case ESTABLISH -> {
                if (run.needsPickup) {
                    hold(pokemon, run.entry);
                    faceTowards(pokemon, player.m_20182_());
                }
                // A ridden mount is not held but still waits the full 30 ticks before moving on.
                if (run.ticks >= ESTABLISH_TICKS) {
                    advance(player, run, run.needsPickup ? Phase.APPROACH : Phase.EXIT);
                }
            }
            case APPROACH -> {
                float t = Math.min(1.0F, run.ticks / (float) APPROACH_TICKS);
                // The target is read again each tick, so the arc follows a player who moves.
                Vec3 target = player.m_20182_();
                // The control point is the midpoint dropped 4 blocks, so the path dips below the
                // straight line; from entry (10,6,0) to target (0,0,0) the control is (5,-1,0) and
                // t = 0.5 gives (5,1,0).
                Vec3 control = run.entry.m_82549_(target.m_82546_(run.entry).m_82490_(0.5))
                        .m_82520_(0.0, -4.0, 0.0);
                moveTo(pokemon, bezier(run.entry, control, target, t));
                if (t >= 1.0F) {
                    // A failed mount ends the run through `finish` without sending a message.
                    if (!pickUp(player, pokemon)) {
                        finish(player, run);
                        return false;
                    }
                    // Exit through the far side, relative to wherever the player boarded from.
                    run.exit = offscreenPoint(player.m_20182_(), player.m_146908_(), !run.fromLeft, 9.0, EXIT_DISTANCE_FACTOR);
                    advance(player, run, Phase.EXIT);
                }
            }
            case EXIT -> {
                float t = Math.min(1.0F, run.ticks / (float) EXIT_TICKS);
                // The start is the mount's current position each tick, so the curve is rebuilt
                // every tick, with a control point 3 blocks above the midpoint; at t = 1 it lands
                // exactly on `run.exit`.
                Vec3 from = pokemon.m_20182_();
                Vec3 control = from.m_82549_(run.exit.m_82546_(from).m_82490_(0.5)).m_82520_(0.0, 3.0, 0.0);
                moveTo(pokemon, bezier(from, control, run.exit, t));
                if (t >= 1.0F) {
                    advance(player, run, Phase.FADE);
                }
            }
            case FADE -> {
                // The jump happens once, at tick 10 of FADE, and the `teleported` flag stops it
                // from repeating.
                if (!run.teleported && run.ticks >= 10) {
                    teleport(player, pokemon, run);
                    run.teleported = true;
                }
                boolean ready = run.ticks >= FADE_MIN_TICKS && destinationLoaded(player, run);
                // Example: if the chunk is loaded by tick 20 the phase ends at 20; if it never
                // reports loaded, at 100.
                if (ready || run.ticks >= FADE_MAX_TICKS) {
                    run.ticks = 0;
                    // Re-frame at the destination: new entry point, and the camera aim and anchor
                    // both taken from the same tripod position.
                    run.entry = offscreenPoint(run.destination, player.m_146908_(), run.fromLeft, 18.0, ENTRY_DISTANCE_FACTOR);
                    Vec3 groundFocus = groundPoint(player, run.destination);
                    Vec3 destinationAnchor = tripodAnchor(groundFocus, player.m_146908_(), !run.fromLeft, 9.0);
                    aimCameraAt(player, destinationAnchor, groundFocus.m_82520_(0.0, 2.0, 0.0));
                    // This is the only phase change that sends a new camera anchor; every other
                    // one sends null.
                    advance(player, run, Phase.ARRIVE, destinationAnchor);
                }
            }
            case ARRIVE -> {
                float t = Math.min(1.0F, run.ticks / (float) ARRIVE_TICKS);
                Vec3 ground = groundPoint(player, run.destination);
                // Ground height is read each tick, and the control point sits 6 blocks above the
                // midpoint, so the mount arcs down onto the surface.
                Vec3 control = run.entry.m_82549_(ground.m_82546_(run.entry).m_82490_(0.5))
                        .m_82520_(0.0, 6.0, 0.0);
                moveTo(pokemon, bezier(run.entry, control, ground, t));
                if (t >= 1.0F) {
                    advance(player, run, Phase.DROPOFF);
                }
            }
            case DROPOFF -> {
                // The mount is held at ground level for 15 ticks; then a rider still aboard is
                // dismounted before `finish` runs.
                hold(pokemon, groundPoint(player, run.destination));
                if (run.ticks >= DROPOFF_TICKS) {
                    if (player.m_20202_() == pokemon) {
                        FlightLifecycle.dismountByRequest(pokemon, player);
                    }
                    finish(player, run);
                    player.m_5661_(Component.m_237115_("message.dalmedex.tpfly_arrived"), true);
                    return false;
                }
            }
            default -> {
            }
        }
        return true;
    }

    private static void advance(ServerPlayer player, Run run, Phase next) {
        advance(player, run, next, null);
    }

    /**
     * Every phase change resets `ticks` to 0, which is why each phase measures its progress from
     * its own start.
     */
    private static void advance(ServerPlayer player, Run run, Phase next, Vec3 anchor) {
        run.phase = next;
        run.ticks = 0;
        PRNetwork.syncCinematic(player, next, true, anchor);
    }

    /** Mount the player and put the mount straight back into auto-flight. */
    private static boolean pickUp(ServerPlayer player, PokemonEntity pokemon) {
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) {
            return false;
        }
        // The busy lock and no-gravity are cleared before the mount attempt; whether it worked is
        // judged by the player's vehicle, not by a return value.
        pokemon.getBusyLocks().remove(data.busyLock);
        pokemon.m_20242_(false);
        FlightLifecycle.attemptMount(pokemon, player);
        if (player.m_20202_() != pokemon) {
            return false;
        }
        // Resume auto-flight at once rather than going through a takeoff.
        data.autoFlight = true;
        data.flying = true;
        data.takeoff = false;
        // Sets a 40-tick grace value alongside re-entering auto-flight.
        data.flightGraceTicks = 40;
        pokemon.m_20242_(true);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        PRNetwork.syncFlightState(pokemon);
        return true;
    }

    private static void teleport(ServerPlayer player, PokemonEntity pokemon, Run run) {
        // Places the mount 30 blocks above the ground at the destination's X and Z and stops its
        // motion.
        double y = AutoFlightRoute.groundAt(player.m_9236_(), run.destination.f_82479_, run.destination.f_82481_) + 30.0;
        pokemon.m_6021_(run.destination.f_82479_, y, run.destination.f_82481_);
        pokemon.m_20256_(Vec3.f_82478_);
    }

    private static Vec3 groundPoint(ServerPlayer player, Vec3 destination) {
        // The height comes from ground lookup at call time, not from the stored destination Y.
        double y = AutoFlightRoute.groundAt(player.m_9236_(), destination.f_82479_, destination.f_82481_);
        return new Vec3(destination.f_82479_, y, destination.f_82481_);
    }

    /** True when the destination chunk is loaded; treated as loaded if the check fails. */
    private static boolean destinationLoaded(ServerPlayer player, Run run) {
        try {
            // Any exception counts as loaded, so FADE can end as soon as its 20-tick minimum has
            // passed.
            return player.m_9236_().m_46749_(AutoFlightRoute.asPos(run.destination));
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static Vec3 bezier(Vec3 from, Vec3 control, Vec3 to, float t) {
        // Quadratic Bezier weights (1-t)², 2(1-t)t and t² always add up to 1; t = 0 returns
        // `from`, t = 1 returns `to`, and t = 0.5 weights them 0.25, 0.5 and 0.25.
        double inv = 1.0 - t;
        double a = inv * inv;
        double b = 2.0 * inv * t;
        double c = t * t;
        return new Vec3(
                a * from.f_82479_ + b * control.f_82479_ + c * to.f_82479_,
                a * from.f_82480_ + b * control.f_82480_ + c * to.f_82480_,
                a * from.f_82481_ + b * control.f_82481_ + c * to.f_82481_);
    }

    private static void hold(PokemonEntity pokemon, Vec3 at) {
        Vec3 delta = at.m_82546_(pokemon.m_20182_());
        // Motion is zeroed and the whole gap is moved in one step, so the mount snaps to the point
        // unless a collision stops it.
        pokemon.m_20256_(Vec3.f_82478_);
        pokemon.m_6478_(MoverType.SELF, delta);
        pokemon.f_19789_ = 0.0F;
        pokemon.f_19812_ = true;
    }

    private static void moveTo(PokemonEntity pokemon, Vec3 target) {
        Vec3 delta = target.m_82546_(pokemon.m_20182_());
        // Unlike `hold`, the step is also stored as velocity.
        pokemon.m_20256_(delta);
        pokemon.m_6478_(MoverType.SELF, delta);
        pokemon.f_19789_ = 0.0F;
        pokemon.f_19812_ = true;
        // Yaw follows the direction of travel only when there is horizontal movement; a purely
        // vertical step keeps the old facing.
        if (delta.m_165925_() > 1.0E-6) {
            float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0);
            pokemon.m_146922_(yaw);
            pokemon.f_20883_ = yaw;
            pokemon.f_20885_ = yaw;
        }
    }

    /**
     * Force the synced pose to hover and clear the moving flag; each value is only written
     * when it differs.
     */
    private static void lockHoverPose(PokemonEntity pokemon) {
        // Both values are compared before writing, and the method runs every tick during the
        // opening phases.
        if (pokemon.m_20088_().m_135370_(PokemonEntity.getPOSE_TYPE()) != PoseType.HOVER) {
            pokemon.m_20088_().m_135381_(PokemonEntity.getPOSE_TYPE(), PoseType.HOVER);
        }
        if (pokemon.m_20088_().m_135370_(PokemonEntity.getMOVING())) {
            pokemon.m_20088_().m_135381_(PokemonEntity.getMOVING(), false);
        }
    }

    private static void faceTowards(PokemonEntity pokemon, Vec3 point) {
        Vec3 dir = point.m_82546_(pokemon.m_20182_());
        // A point directly above or below the mount leaves its facing unchanged.
        if (dir.m_165925_() < 1.0E-6) {
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) - 90.0);
        pokemon.m_146922_(yaw);
        pokemon.f_20883_ = yaw;
        pokemon.f_20885_ = yaw;
    }

    public enum Phase {
        /**
         * Runs always begin at ESTABLISH; when no pickup is needed, APPROACH is skipped.
         */
        ESTABLISH, APPROACH, EXIT, FADE, ARRIVE, DROPOFF
    }

    /**
     * Mutable state of one flight, changed by `start`, `tickRun` and `advance`.
     */
    public static final class Run {
        final UUID playerId;
        /**
         * Numeric entity id, looked up again in the player's level on every tick.
         */
        final int pokemonId;
        final Vec3 destination;
        Phase phase = Phase.ESTABLISH;
        /**
         * Ticks elapsed in the current phase; reset to 0 on every phase change.
         */
        int ticks;
        final boolean fromLeft;
        final boolean needsPickup;
        /**
         * Set in `start` and set again in FADE for the arrival arc.
         */
        Vec3 entry;
        /**
         * Set in `start` and set again right after pickup, from where the player boarded.
         */
        Vec3 exit;
        /**
         * Never reset, so the jump above the destination happens at most once per run.
         */
        boolean teleported;

        Run(UUID playerId, int pokemonId, Vec3 destination, boolean fromLeft, boolean needsPickup) {
            this.playerId = playerId;
            this.pokemonId = pokemonId;
            this.destination = destination;
            this.fromLeft = fromLeft;
            this.needsPickup = needsPickup;
        }

        public Phase phase() {
            return phase;
        }
    }
}
