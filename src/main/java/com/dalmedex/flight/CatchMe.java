/*
 * Moves one of the player's Pokémon toward them and mounts it on arrival, on request from a key
 * press or a rod. request picks a candidate through resolve, which prefers one already out, then a
 * party member or a PC member it can summon. begin sets up an ApproachPath run stored in ACTIVE,
 * and serverTick advances every run each tick until it completes, retries or releases the Pokémon.
 * While mounted, the same request instead brings another Pokémon and recalls the old ride if this
 * class summoned it. Alongside this, the class counts down recalls for PC summons after a
 * dismount, handles logout cleanup, and auto-mounts a falling player onto a flyer just below them.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.MountAbility;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.rod.RiderRoster;
import com.dalmedex.sound.MountSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * SunRider's pickup: steer the player's Pokémon along an approach path toward the player, then
 * auto-mount it on contact. Server-side movement shared by the key and the rod.
 */
public final class CatchMe {

    /**
     * Where a pickup request came from; only ROD requests may summon from the PC.
     */
    public enum Source { KEY, ROD }

    /**
     * One approach run per player UUID; request refuses a second one while a run is present.
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    /** Per-player cooldown for {@link #tryAutoMountOnFall}: game time until which it stays off. */
    private static final Map<UUID, Long> AUTO_MOUNT_BLOCKED = new HashMap<>();

    /** PC Pokémon summoned for a rider, keyed by pokemon UUID, tracked so they can be recalled. */
    private static final Map<UUID, PcSummon> PC_SUMMONED = new HashMap<>();
    /** Every Pokémon we summoned (PC or party) — only these are recalled after a ride-switch. */
    private static final Set<UUID> SUMMONED = new HashSet<>();

    /**
     * Scan radius in blocks for Pokémon already out; findOwnedEntity doubles it to 96 when looking
     * for a specific UUID.
     */
    private static final double SEARCH_RADIUS = 48.0;
    /**
     * Number of re-launches allowed after a stall or timeout before the pickup fails, giving at
     * most three approaches in all.
     */
    private static final int MAX_RETRIES = 2;
    /**
     * Extra ticks allowed past the path duration before the run counts as timed out.
     */
    private static final int ARRIVAL_GRACE = 12;
    /**
     * On a stall or timeout, a Pokémon within this many blocks still completes the mount instead
     * of retrying.
     */
    private static final double SNAP_DISTANCE = 4.0;
    /**
     * Consecutive ticks with less than STUCK_PROGRESS blocks of closing distance before the run
     * counts as stuck.
     */
    private static final int STUCK_TICKS = 20;
    private static final double STUCK_PROGRESS = 0.05;
    /**
     * Upper bound passed to ApproachPath.predict when it projects the player's motion ahead.
     */
    private static final int MAX_LEAD = 40;

    private CatchMe() {}

    /**
     * Entry point for both sources; it does nothing when pickup is disabled, when a run is already
     * active, or when no candidate is found.
     */
    public static void request(ServerPlayer player, UUID preferred, Source source) {
        if (!DalmeDexConfig.pickupEnabled()) return;
        // Ride-switch: while already mounted a "Catch" is a switch — bring ANOTHER Pokémon toward
        // the player so that, on arrival, they mount it and the one they were riding is retired
        // (handled in complete()).
        boolean switching = player.m_20202_() instanceof PokemonEntity;
        // The "already riding that Pokémon" check only applies with a preferred UUID; with none,
        // resolve still excludes the current mount.
        if (switching) {
            if (!DalmeDexConfig.catchMeAllowRideSwitch()) return;
            // Already riding that exact Pokémon — nothing to switch to.
            if (preferred != null
                    && preferred.equals(((PokemonEntity) player.m_20202_()).getPokemon().getUuid())) {
                return;
            }
        }
        // This check comes after the switch checks so a rejected switch never touches ACTIVE.
        if (ACTIVE.containsKey(player.m_20148_())) return;

        // Airborne means the current mount is in the air (switching) or the player is falling.
        // A falling player without a mount needs a rescue, which is gated behind a server toggle.
        boolean airborne = switching
                ? (!((PokemonEntity) player.m_20202_()).m_20096_() && !((PokemonEntity) player.m_20202_()).m_20069_())
                : ServerMotionTracker.isFalling(player);
        // A rescue is a falling player with no mount; a switch while airborne is not a rescue and
        // is not gated by the rescue toggle.
        boolean rescue = airborne && !switching;
        if (rescue && !DalmeDexConfig.catchMeRescueEnabled()) {
            player.m_5661_(Component.m_237115_("message.dalmedex.catchme_rescue_off"), true);
            return;
        }
        // Summoning from the party is allowed by its own toggle, or in any airborne case when
        // rescues are enabled, so a falling player can still get a flyer.
        boolean allowSummon = DalmeDexConfig.catchMeSummonFromParty()
                || (airborne && DalmeDexConfig.catchMeRescueEnabled());
        boolean allowPc = source == Source.ROD && DalmeDexConfig.sunriderAllowPcSummon();

        // Candidates in priority order: the preferred one (out, party or PC), then the nearest usable
        // one already out, then the first usable party member. Airborne requests need a flyer.
        PokemonEntity currentMount = player.m_20202_() instanceof PokemonEntity m ? m : null;
        // The current mount is passed as the excluded entity so a switch never picks the Pokémon
        // already being ridden.
        Candidate c = resolve(player, preferred, airborne, allowSummon, allowPc, currentMount);
        if (c == null) {
            player.m_5661_(Component.m_237115_(airborne
                    ? "message.dalmedex.catchme_no_flyer" : "message.dalmedex.pickup_no_pokemon"), true);
            return;
        }

        // A candidate that can't fly approaches on the ground.
        boolean ground = !canFly(c.entity() != null
                ? ProfileResolver.effective(c.entity()) : ProfileResolver.effectiveFor(c.summon()));
        PokemonEntity ent = c.entity();
        // Only summoned candidates are added to SUMMONED, so retirePrevious will later recall them
        // but never a Pokémon the player sent out themselves.
        if (ent == null) {
            ent = summon(player, c.summon(), ground);
            if (ent == null) {
                player.m_5661_(Component.m_237115_("message.dalmedex.pickup_no_pokemon"), true);
                return;
            }
            SUMMONED.add(ent.getPokemon().getUuid());
            if (c.origin() == Origin.PC) {
                PC_SUMMONED.put(ent.getPokemon().getUuid(), new PcSummon(player.m_20148_()));
            }
        }
        // Call cry on the mount that will come — fires for out, party and PC summons alike.
        SpeciesFlightConfig callCfg = ProfileResolver.effective(ent);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                MountSounds.call(callCfg), SoundSource.NEUTRAL, 0.9f, 1.2f);
        // Repositioning is only asked for Pokémon that were already out; freshly summoned ones
        // already spawn at the launch position.
        begin(player, ent, new Run(player.m_20148_(), ent, ground, c.origin(), switching), c.entity() != null);
    }

    /** True if the resolved profile grants the FLY ability. */
    public static boolean canFly(SpeciesFlightConfig cfg) {
        // A null profile counts as unable to fly, which makes that candidate approach on the
        // ground.
        return cfg != null && cfg.profile().has(MountAbility.FLY);
    }

    public static boolean canFly(PokemonEntity pokemon) {
        return canFly(ProfileResolver.effective(pokemon));
    }

    /**
     * Returns the first usable match in priority order, or null. When the preferred Pokémon is out
     * but excluded or unusable, or is in the party while summoning is off, it falls through to the
     * later steps instead of failing.
     */
    private static Candidate resolve(ServerPlayer player, UUID preferred, boolean needFly,
                                     boolean allowSummon, boolean allowPc, PokemonEntity exclude) {
        if (preferred != null) {
            PokemonEntity out = findOwnedEntity(player, preferred);
            if (out != null) {
                if (out != exclude && usableEntity(player, out, needFly))
                    return new Candidate(out, null, Origin.OUT);
            } else if ((Object) RiderRoster.findInParty(player, preferred) instanceof Pokemon inParty) {
                if (allowSummon && usableData(inParty, needFly)) return new Candidate(null, inParty, Origin.PARTY);
            } else if (allowPc && RiderRoster.contains(player, preferred)
                    && (Object) RiderRoster.findInPc(player, preferred) instanceof Pokemon inPc
                    && usableData(inPc, needFly)) {
                return new Candidate(null, inPc, Origin.PC);
            }
        }

        PokemonEntity nearest = findOwnedMount(player, needFly, exclude);
        if (nearest != null) return new Candidate(nearest, null, Origin.OUT);

        // Party members that already have an entity are skipped, since those are handled by the
        // loaded-entity scan above.
        if (allowSummon) {
            try {
                for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                    if (p != null && p.getEntity() == null && usableData(p, needFly))
                        return new Candidate(null, p, Origin.PARTY);
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Checks a Pokémon that is not sent out: it must not be fainted and must have no entity. It
     * also needs a species config, a saddle, or (when the server allows any native flyer) a form
     * that can fly. Airborne requests further require the resolved profile to grant FLY; any
     * exception means unusable.
     */
    private static boolean usableData(Pokemon pokemon, boolean needFly) {
        try {
            if (pokemon.isFainted() || pokemon.getEntity() != null) return false;
            String showdownId = pokemon.getSpecies().showdownId();
            boolean configured = DalmeDexConfig.forSpecies(showdownId) != null
                    || Saddle.isSaddled(pokemon)
                    || DalmeDexConfig.allowAnyNativeFlyer()
                            && pokemon.getForm().getBehaviour().getMoving().getFly().getCanFly();
            if (!configured) return false;
            return !needFly || canFly(ProfileResolver.effectiveFor(pokemon));
        } catch (Throwable unavailable) { return false; }
    }

    private static boolean usableEntity(ServerPlayer player, PokemonEntity pk, boolean needFly) {
        // Rejects dead entities, entities that already carry passengers, and Pokémon in battle.
        if (!pk.m_6084_() || !pk.m_20197_().isEmpty() || pk.isBattling()) return false;
        if (!pk.getPokemon().belongsTo(player)) return false;
        // Any non-null ride rejection from FlightLifecycle disqualifies the entity, whatever the
        // reason.
        if (FlightLifecycle.rideRejection(pk) != null) return false;
        return !needFly || canFly(pk);
    }

    /** A loaded entity whose UUID matches {@code pokemonUuid} within a generous scan radius. */
    private static PokemonEntity findOwnedEntity(ServerPlayer player, UUID pokemonUuid) {
        // Ownership is not checked here; callers pass the result through usableEntity before using
        // it.
        AABB box = player.m_20191_().m_82400_(SEARCH_RADIUS * 2);
        for (PokemonEntity pk : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (pk.getPokemon().getUuid().equals(pokemonUuid)) return pk;
        }
        return null;
    }

    /**
     * Picks the closest usable owned Pokémon inside SEARCH_RADIUS by squared distance, skipping
     * the excluded entity; returns null when none qualifies.
     */
    private static PokemonEntity findOwnedMount(ServerPlayer player, boolean needFly, PokemonEntity exclude) {
        AABB box = player.m_20191_().m_82400_(SEARCH_RADIUS);
        PokemonEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (PokemonEntity pk : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (pk == exclude || !usableEntity(player, pk, needFly)) continue;
            double d = pk.m_20280_(player);
            if (d < bestDist) { bestDist = d; best = pk; }
        }
        return best;
    }

    /**
     * Sends the stored Pokémon out at the launch position and returns the entity, or null on any
     * failure.
     */
    private static PokemonEntity summon(ServerPlayer player, Pokemon mon, boolean ground) {
        try {
            double maxSpeed = 1.0;
            SpeciesFlightConfig cfg = ProfileResolver.effectiveFor(mon);
            // This speed only sizes the launch distance; it mirrors begin's formula except that
            // flyers use the raw profile sprint speed here. For example, groundRunSpeed 0.1 gives
            // max(0.2, 0.16) = 0.2, and sprintSpeed 0.5 with multiplier 1.0 gives 0.5.
            maxSpeed = ground
                    ? Math.max(0.2, cfg.groundRunSpeed * 1.6)
                    : Math.max(0.4, cfg.sprintSpeed * DalmeDexConfig.pickupSpeedMultiplier());
            Vec3 at = launchPosition(player, ground, maxSpeed);
            PokemonEntity spawned = mon.sendOut((ServerLevel) player.m_9236_(), at, null, entity -> Unit.INSTANCE);
            if (spawned == null) return null;
            if (FlightLifecycle.rideRejection(spawned) != null) {
                mon.recall(); // not rideable here: send it back
                return null;
            }
            return spawned;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Sets up or restarts an approach: it takes the busy lock, stops navigation and targeting,
     * sets the flight pose, builds a fresh path and registers the run in ACTIVE. On a retry it is
     * called again with the same Run, which keeps its retry count.
     */
    private static void begin(ServerPlayer player, PokemonEntity pokemon, Run run, boolean reposition) {
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // A Pokémon without flight data cannot be driven, so no run is registered and the request
        // ends silently.
        if (data == null) return;

        // Take/keep the busy lock (idempotent) for the duration of the approach.
        if (!pokemon.getBusyLocks().contains(data.busyLock)) pokemon.getBusyLocks().add(data.busyLock);
        pokemon.getNavigation().m_26573_();
        pokemon.m_6710_(null);
        // Flyers approach in a flight pose without gravity; ground candidates stay grounded.
        if (!run.ground) {
            pokemon.m_20242_(true);
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        } else {
            pokemon.m_20242_(false);
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
        }

        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        // Flyers use the sprint speed after FlightLifecycle's effective settings, so this can
        // differ from the estimate used in summon.
        double maxSpeed = run.ground
                ? Math.max(0.2, cfg.groundRunSpeed * 1.6)
                : Math.max(0.4, FlightLifecycle
                        .effectiveSettings(pokemon, cfg).sprintSpeed() * DalmeDexConfig.pickupSpeedMultiplier());

        if (reposition) {
            Vec3 start = launchPosition(player, run.ground, maxSpeed);
            // Compares squared distances: with a 10-block launch point the Pokémon is teleported
            // only when farther than about sqrt(109) ≈ 10.4 blocks. On every retry it is
            // teleported regardless, to restart from a known spot.
            if (pokemon.m_20280_(player) > start.m_82557_(player.m_20182_()) + 9.0 || run.retries > 0) {
                pokemon.m_6021_(start.f_82479_, start.f_82480_, start.f_82481_);
            }
        }
        pokemon.m_20256_(Vec3.f_82478_);

        int duration = DalmeDexConfig.catchMeApproachTicks();
        // Entity id parity picks 1.0 or -1.0 for this path argument; ground runs pass 0.0 for this
        // argument and the next one.
        double alternating = (pokemon.m_19879_() & 1) == 0 ? 1.0 : -1.0;
        run.path = new ApproachPath(v3(pokemon.m_20182_()), duration,
                run.ground ? 0.0 : alternating,
                run.ground ? 0.0 : 4.0,
                maxSpeed * 1.25);
        run.tick = 0;
        run.vy = 0.0;
        // Resetting lastDistance to the maximum means the first tick always counts as progress for
        // stall detection.
        run.lastDistance = Double.MAX_VALUE;
        run.stuckTicks = 0;
        faceTowards(pokemon, player.m_20182_());

        ACTIVE.put(player.m_20148_(), run);
        PRNetwork.syncFlightState(pokemon);
    }

    /**
     * Picks a start point behind the player, at a distance ApproachPath judges reachable within
     * the approach ticks; ground runs cap it at 12 blocks.
     */
    private static Vec3 launchPosition(ServerPlayer player, boolean ground, double maxSpeed) {
        double distance = ApproachPath.feasibleSpawnDistance(DalmeDexConfig.pickupSpawnDistance(),
                maxSpeed, DalmeDexConfig.catchMeApproachTicks());
        if (ground) distance = Math.min(distance, 12.0);
        Vec3 look = player.m_20154_();
        // The negated look vector, flattened, points behind the player horizontally.
        Vec3 horizontal = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
        // When the player looks almost straight up or down the flattened vector is near zero, so a
        // fixed direction is used instead of normalising it.
        if (horizontal.m_82556_() < 1.0E-4) horizontal = new Vec3(0.0, 0.0, -1.0);
        else horizontal = horizontal.m_82541_();
        Vec3 candidate = player.m_20182_().m_82549_(horizontal.m_82490_(distance));
        // Flyers start 3 blocks above the point behind the player, without any terrain check.
        if (!ground) return candidate.m_82520_(0.0, 3.0, 0.0);
        Double foot = groundNear(player.m_9236_(), candidate.f_82479_,
                player.m_20186_(), candidate.f_82481_);
        if (foot == null) {
            // Without ground behind the player, it tries a spot 2 blocks to the side (the
            // direction turned 90 degrees) and falls back to the player's own height there.
            Vec3 side = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82490_(2.0);
            Vec3 sidePos = player.m_20182_().m_82549_(side);
            Double sideFoot = groundNear(player.m_9236_(), sidePos.f_82479_,
                    player.m_20186_(), sidePos.f_82481_);
            return new Vec3(sidePos.f_82479_, sideFoot != null ? sideFoot : player.m_20186_(),
                    sidePos.f_82481_);
        }
        return new Vec3(candidate.f_82479_, foot, candidate.f_82481_);
    }

    /** Find nearby standable air around the player's height without scanning unloaded columns. */
    private static Double groundNear(Level level,
                                     double x, double yHint, double z) {
        int fx = (int) Math.floor(x);
        int fz = (int) Math.floor(z);
        int top = (int) Math.floor(yHint) + 3;
        for (int y = top; y >= top - 11; y--) {
            BlockPos position = new BlockPos(fx, y, fz);
            if (!level.m_46805_(position)) return null;
            BlockState support = level.m_8055_(position.m_7495_());
            BlockState feet = level.m_8055_(position);
            BlockState head = level.m_8055_(position.m_7494_());
            boolean standable = !support.m_60812_(level, position.m_7495_()).m_83281_()
                    && support.m_60819_().m_76178_();
            boolean free = feet.m_60812_(level, position).m_83281_()
                    && feet.m_60819_().m_76178_()
                    && head.m_60812_(level, position.m_7494_()).m_83281_();
            if (standable && free) return (double) y;
        }
        return null;
    }

    /**
     * Finished runs are collected first and removed after the loop so ACTIVE is not changed while
     * it is being iterated.
     */
    public static void serverTick(MinecraftServer server) {
        if (!ACTIVE.isEmpty()) {
            List<Run> done = new ArrayList<>();
            for (Run run : ACTIVE.values()) {
                if (!tickRun(server, run)) done.add(run);
            }
            // The two-argument remove only drops the entry if it still maps to this same Run.
            for (Run run : done) ACTIVE.remove(run.playerId, run);
        }
        // PC recall polling runs every tick call, even when no approach is active.
        tickPcSummons(server);
    }

    /**
     * Advances one run by one tick. Returns false when the run is over: the player or Pokémon is
     * gone, the player's riding state conflicts with the run, the mount completed, or the retries
     * ran out.
     */
    private static boolean tickRun(MinecraftServer server, Run run) {
        ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
        // When the player or entity cannot be found in the player's level, every level is searched
        // so the Pokémon is still released.
        if (player == null) { releaseLost(server, run); return false; }
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        if (!(entity instanceof PokemonEntity pokemon) || !pokemon.m_6084_()) { releaseLost(server, run); return false; }

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) { release(pokemon, null); return false; }
        PokemonEntity targetVehicle = player.m_20202_() instanceof PokemonEntity riding ? riding : null;
        // A switch ends once the player is no longer on a Pokémon; a normal pickup ends once the
        // player is riding anything.
        if (run.switching ? targetVehicle == null : player.m_20159_()) {
            release(pokemon, data);
            return false;
        }
        // A ground runner cannot reach a falling player, so it holds still and waits. It gives up
        // 100 ticks after the path duration if the player has not landed.
        if (run.ground && !run.switching
                && !player.m_20096_() && !player.m_20069_()
                && ServerMotionTracker.isFalling(player)) {
            pokemon.m_20256_(Vec3.f_82478_);
            if (++run.tick > run.path.duration() + 100) {
                release(pokemon, data);
                player.m_5661_(Component.m_237115_("message.dalmedex.pickup_failed"), true);
                return false;
            }
            return true;
        }

        Vec3 target = player.m_20182_();
        Vec3 playerVelocity = ServerMotionTracker.velocity(player);
        // For a switch, gravity is judged from the current mount, since that is what carries the
        // player.
        boolean playerGravity = run.switching ? !targetVehicle.m_20096_() : !player.m_20096_();
        // Remaining ticks never go below zero, so prediction past the planned duration uses zero
        // lead.
        int remaining = Math.max(0, run.path.duration() - run.tick);
        ApproachPath.V3 predicted = ApproachPath.predict(v3(target), v3(playerVelocity),
                remaining, playerGravity, MAX_LEAD);
        ApproachPath.V3 desiredMotion = run.path.step(run.tick + 1, v3(pokemon.m_20182_()), predicted);

        run.tick++;
        if (run.ground) {
            double yVelocity = run.vy;
            // A grounded runner that is blocked horizontally gets a 0.52 upward kick to hop over
            // the obstacle; on flat ground vertical speed starts from zero.
            if (pokemon.m_20096_()) yVelocity = pokemon.f_19862_ ? 0.52 : 0.0;
            // Vertical speed takes gravity, then drag, and is floored at the terminal speed.
            yVelocity = Math.max(ApproachPath.TERMINAL, (yVelocity - ApproachPath.GRAVITY) * ApproachPath.DRAG);
            Vec3 motion = new Vec3(desiredMotion.x(), yVelocity, desiredMotion.z());
            pokemon.m_20256_(motion);
            pokemon.m_6478_(MoverType.SELF, motion);
            // Vertical speed is stored only while airborne, so a landing clears it before the next
            // tick.
            run.vy = pokemon.m_20096_() ? 0.0 : yVelocity;
            pokemon.m_6858_(true);
        } else {
            Vec3 motion = new Vec3(desiredMotion.x(), desiredMotion.y(), desiredMotion.z());
            pokemon.m_20256_(motion);
            pokemon.m_6478_(MoverType.SELF, motion);
        }
        Vec3 dv = pokemon.m_20184_();
        // The Pokémon faces the point its velocity reaches in 8 ticks, so it turns with its
        // movement rather than toward the player.
        faceTowards(pokemon, pokemon.m_20182_().m_82520_(dv.f_82479_ * 8.0, 0.0, dv.f_82481_ * 8.0));
        // Resetting the fall distance each tick means fall damage does not build up during the
        // approach.
        pokemon.f_19789_ = 0.0F;
        pokemon.f_19812_ = true;

        double distance = pokemon.m_20182_().m_82554_(target);
        // The contact reach grows with the Pokémon's width: contact distance 1.5 plus a width of
        // 2.0 gives 2.5 blocks. Touching bounding boxes (inflated by 0.4) also count.
        double attach = DalmeDexConfig.pickupContactDistance() + pokemon.m_20205_() * 0.5;
        if (distance <= attach || pokemon.m_20191_().m_82400_(0.4).m_82381_(player.m_20191_())) {
            complete(player, pokemon, data, run);
            return false;
        }

        // Closing by less than 0.05 blocks in a tick counts toward stalling, and any better tick
        // resets the count.
        if (run.lastDistance - distance < STUCK_PROGRESS) run.stuckTicks++;
        else run.stuckTicks = 0;
        run.lastDistance = distance;
        // Stalls only count after the first third of the path, e.g. after tick 20 of a 60-tick
        // approach.
        boolean stuck = run.stuckTicks >= STUCK_TICKS && run.tick > run.path.duration() / 3;
        // A timeout is 12 ticks past the duration: for 60 ticks, tick 72.
        if (stuck || run.tick >= run.path.duration() + ARRIVAL_GRACE) {
            if (distance <= SNAP_DISTANCE) {
                complete(player, pokemon, data, run);
                return false;
            }
            if (run.retries < MAX_RETRIES) {
                run.retries++;
                begin(player, pokemon, run, true);
            } else {
                release(pokemon, data);
                player.m_5661_(Component.m_237115_("message.dalmedex.pickup_failed"), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Mounts the arrived Pokémon; for a switch it first moves the player off the old ride and
     * retires it only after the new mount succeeds.
     */
    private static void complete(ServerPlayer player, PokemonEntity pokemon, FlightData data, Run run) {
        // A switch carries over the player's own speed, and a normal pickup carries over the
        // Pokémon's approach speed.
        Vec3 inheritedMotion = run.switching
                ? ServerMotionTracker.velocity(player)
                : pokemon.m_20184_();
        PokemonEntity alreadyMounted = run.switching
                && player.m_20202_() instanceof PokemonEntity mounted
                        ? mounted : null;
        // Air state is read before dismounting changes it: from the old mount for a switch,
        // otherwise only when neither the player nor the Pokémon is on the ground.
        boolean playerInAir = alreadyMounted != null
                ? !alreadyMounted.m_20096_()
                : (!player.m_20096_() && !pokemon.m_20096_());
        pokemon.getBusyLocks().remove(data.busyLock);
        pokemon.m_20242_(false);
        pokemon.m_6858_(false);
        // Ride-switch: step off the current ride before mounting the new one.
        if (alreadyMounted != null) player.m_8127_();
        FlightLifecycle.attemptMount(pokemon, player);
        // The riding state is read back, since attemptMount is not relied on to report success.
        if (!player.m_20159_()) { // mount failed: release it and put the rider back on the old ride
            release(pokemon, data);
            if (alreadyMounted != null) FlightLifecycle.attemptMount(alreadyMounted, player);
            return;
        }
        if (playerInAir && canFly(pokemon)) {
            // An airborne, fly-capable mount is put straight into flight, skipping takeoff, with
            // 40 grace ticks.
            data.flying = true; data.takeoff = false; data.flightGraceTicks = 40;
            pokemon.m_20242_(true);
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        }
        // Carry the approach / fall speed over into the ride at the moment of mounting.
        pokemon.m_20256_(inheritedMotion);
        PRNetwork.syncFlightState(pokemon);
        // Hand the same speed to the player's client.
        PRNetwork.sendMountImpulse(player, pokemon, inheritedMotion);
        // Ride-switch succeeded: retire the ride we were on.
        if (alreadyMounted != null) retirePrevious(alreadyMounted);
    }

    /** Retire a Pokémon we were riding after a ride-switch landed on another. Only a Pokémon this class
     *  summoned is recalled. */
    private static void retirePrevious(PokemonEntity pokemon) {
        UUID id = pokemon.getPokemon().getUuid();
        // SUMMONED.remove both tests and clears membership, so a Pokémon the player sent out
        // themselves stays out.
        if (!SUMMONED.remove(id)) return; // not one we summoned — leave it out
        PC_SUMMONED.remove(id);
        // Falls back to a plain recall if the animated recall throws.
        try { pokemon.recallWithAnimation(); }
        catch (Throwable ignored) { pokemon.getPokemon().recall(); }
    }

    /** Drop the approach state of an unmounted Pokémon: gravity back on, flight pose off, lock released. */
    private static void release(PokemonEntity pokemon, FlightData data) {
        pokemon.m_20242_(false);
        pokemon.m_6858_(false);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
        if (data != null) {
            pokemon.getBusyLocks().remove(data.busyLock);
            PRNetwork.syncFlightState(pokemon);
        }
    }

    /** Releases a run's Pokémon wherever it is, when its owner is gone or no longer in its level. */
    private static void releaseLost(MinecraftServer server, Run run) {
        // Walks every loaded level, since the run's entity id can only be looked up per level.
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_6815_(run.pokemonId) instanceof PokemonEntity pokemon) {
                release(pokemon, FlightDataProvider.getOrNull(pokemon));
            }
        }
    }

    // -- PC recall tracking ----------------------------------------------------------------------

    /** Stamp the moment a rider dropped off: starts the recall countdown for a PC summon. */
    public static void onDismounted(PokemonEntity pokemon) {
        PcSummon s = PC_SUMMONED.get(pokemon.getPokemon().getUuid());
        // Only PC summons are tracked; other Pokémon are ignored.
        if (s != null) s.dismountedAt = pokemon.m_9236_().m_46467_();
    }

    /** Cancel a pending recall: someone is riding it again. */
    public static void onMounted(PokemonEntity pokemon) {
        PcSummon s = PC_SUMMONED.get(pokemon.getPokemon().getUuid());
        // Zero means "being ridden", so the recall countdown stops.
        if (s != null) s.dismountedAt = 0L;
    }

    /** Return a PC summon to its ball if nobody has ridden it for the configured delay. Polled. */
    private static void tickPcSummons(MinecraftServer server) {
        // Runs only on every 20th server tick, so a recall can come up to 19 ticks after the
        // delay. For example, a dismount at 1000 with a 200-tick delay is recalled at the first
        // check at or after tick 1200.
        if (PC_SUMMONED.isEmpty() || server.m_129921_() % 20 != 0) return;
        long delay = DalmeDexConfig.sunriderPcRecallDelayTicks();
        var it = PC_SUMMONED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getValue().owner);
            // An offline owner or a Pokémon with no entity counts as already gone, and the entry
            // is dropped from both tracking sets.
            Pokemon mon = player == null ? null : RiderRoster.findInPc(player, e.getKey());
            PokemonEntity pokemon = mon == null ? null : mon.getEntity();
            if (pokemon == null) { // already gone (recalled / despawned)
                it.remove();
                SUMMONED.remove(e.getKey());
                continue;
            }
            long dismountedAt = e.getValue().dismountedAt;
            // A freshly summoned Pokémon has dismountedAt 0 and is not counted down until a rider
            // first drops off; a passenger present at check time also holds the recall.
            if (dismountedAt > 0 && pokemon.m_20197_().isEmpty()
                    && pokemon.m_9236_().m_46467_() - dismountedAt >= delay) {
                try { pokemon.recallWithAnimation(); } catch (Throwable t) { mon.recall(); }
                it.remove();
                SUMMONED.remove(e.getKey());
            }
        }
    }

    /** On logout, recall every PC summon of this player that is still out. */
    public static void onLogout(ServerPlayer player) {
        Run run = ACTIVE.remove(player.m_20148_());
        if (run != null) releaseLost(player.f_8924_, run);
        AUTO_MOUNT_BLOCKED.remove(player.m_20148_());
        var it = PC_SUMMONED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!e.getValue().owner.equals(player.m_20148_())) continue;
            Pokemon mon = RiderRoster.findInPc(player, e.getKey());
            // The tracking entries are dropped whether or not an entity was still out to recall.
            if (mon != null && mon.getEntity() != null) mon.recall();
            it.remove();
            SUMMONED.remove(e.getKey());
        }
    }

    /**
     * Mount-on-contact: if a player's own flyable mount is in reach below them while they're falling,
     * ride it automatically. Uses the same mount path as a manual mount
     * ({@link FlightLifecycle#attemptMount}).
     */
    public static void tryAutoMountOnFall(ServerPlayer player) {
        if (!DalmeDexConfig.pickupAutoMountOnFall()) return;
        if (player.m_20159_()) return;              // already riding something
        if (autoMountBlocked(player)) return;       // suppressed for a while after a failed attempt
        if (!ServerMotionTracker.isFalling(player)) return; // fall-only
        // Searches 1.2 blocks around the player horizontally and 2 blocks vertically.
        AABB box = player.m_20191_().m_82377_(1.2, 2.0, 1.2);
        for (PokemonEntity pokemon : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (!pokemon.m_20197_().isEmpty() || !pokemon.getPokemon().belongsTo(player)) continue;
            if (!FlightLifecycle.isFlyableMount(pokemon)) continue; // only flyable mounts
            // The player's feet must be at or above the mount's mid-height: a mount at y=64 with
            // height 2 needs the player at 65 or higher.
            if (player.m_20186_() < pokemon.m_20186_() + pokemon.m_20206_() * 0.5) continue; // rider must be above the mount
            // A mount in water is only used when its profile allows riding in water.
            if (pokemon.m_20069_()) {
                SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
                if (!FlightLifecycle.canRideInWater(pokemon, cfg)) continue;
            }
            FlightLifecycle.attemptMount(pokemon, player);
            if (player.m_20159_()) {
                FlightData data = FlightDataProvider.getOrNull(pokemon);
                // Like complete, an airborne flyer goes straight into flight, here without
                // clearing the takeoff flag.
                if (data != null && !pokemon.m_20096_() && canFly(pokemon)) {
                    data.flying = true; data.flightGraceTicks = 40;
                    pokemon.m_20242_(true);
                    pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
                    PRNetwork.syncFlightState(pokemon);
                }
            }
            return; // only the first candidate is tried, mounted or not
        }
    }

    /** Suppress {@link #tryAutoMountOnFall} for the given number of ticks. */
    public static void blockAutoMount(ServerPlayer player, int ticks) {
        // Stores an absolute game time; a later call overwrites any earlier cooldown rather than
        // extending it.
        AUTO_MOUNT_BLOCKED.put(player.m_20148_(), player.m_9236_().m_46467_() + ticks);
    }

    private static boolean autoMountBlocked(ServerPlayer player) {
        Long until = AUTO_MOUNT_BLOCKED.get(player.m_20148_());
        if (until == null) return false;
        // Expired entries are removed when they are read, so the map only holds live cooldowns.
        if (player.m_9236_().m_46467_() >= until) { AUTO_MOUNT_BLOCKED.remove(player.m_20148_()); return false; }
        return true;
    }

    private static ApproachPath.V3 v3(Vec3 value) {
        return new ApproachPath.V3(value.f_82479_, value.f_82480_, value.f_82481_);
    }

    /**
     * Does nothing when the point is almost straight above or below, since the horizontal
     * direction has no usable yaw.
     */
    private static void faceTowards(PokemonEntity pokemon, Vec3 point) {
        Vec3 direction = point.m_82546_(pokemon.m_20182_());
        if (direction.m_165925_() < 1.0E-6) return;
        // Converts the horizontal direction to yaw; for example, direction (0, 0, 1) gives
        // atan2(1, 0) = 90 degrees, minus 90, so yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0);
        pokemon.m_146922_(yaw);
        pokemon.f_20883_ = yaw;
        pokemon.f_20885_ = yaw;
    }

    /**
     * Where a candidate comes from; PC candidates are tracked for a recall after dismount.
     */
    private enum Origin { OUT, PARTY, PC }
    /**
     * Exactly one of entity and summon is set: the loaded entity for OUT, the stored Pokémon data
     * for PARTY and PC.
     */
    private record Candidate(PokemonEntity entity, Pokemon summon, Origin origin) {}

    /** A PC-summoned partner, remembered so it can be recalled on a delay. */
    private static final class PcSummon {
        /**
         * The player UUID used to find the owner again when polling or on logout.
         */
        final UUID owner;
        /** Game time the rider last dropped off; 0 while it's being ridden. */
        long dismountedAt;
        PcSummon(UUID owner) { this.owner = owner; }
    }

    /**
     * Mutable state of one approach, shared by begin and tickRun across ticks and retries.
     */
    private static final class Run {
        final UUID playerId;
        /**
         * The entity id, not the Pokémon UUID, is what tickRun and releaseLost use to find the
         * entity in a level.
         */
        final int pokemonId;
        final UUID pokemonUuid;
        final boolean ground;
        final Origin origin;
        final boolean switching;
        /**
         * Replaced on every begin, so a retry plans a new path from the Pokémon's current
         * position.
         */
        ApproachPath path;
        /**
         * Ticks since the last begin; compared with the path duration for stalls, timeouts and the
         * falling-player wait.
         */
        int tick;
        int retries;
        double vy; // ground-run vertical velocity
        double lastDistance = Double.MAX_VALUE;
        int stuckTicks;

        Run(UUID playerId, PokemonEntity pokemon, boolean ground, Origin origin, boolean switching) {
            this.playerId = playerId;
            this.pokemonId = pokemon.m_19879_();
            this.pokemonUuid = pokemon.getPokemon().getUuid();
            this.ground = ground;
            this.origin = origin;
            this.switching = switching;
        }
    }
}
