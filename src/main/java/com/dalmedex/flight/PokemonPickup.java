package com.dalmedex.flight;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.sound.MountSounds;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flies the nearest owned mount to the player.
 *
 * <p>The approach steers like a homing missile: each tick it computes where
 * the player will be by the time it arrives (from its own speed and the
 * player's current velocity) and flies at that moving point, so it curves
 * through wide arcs and climbs to chase a falling or rising player.
 */
public final class PokemonPickup {

    private PokemonPickup() {}

    private static final int STUCK_TICKS = 20;
    private static final double STUCK_PROGRESS = 0.05;

    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> AUTO_MOUNT_BLOCKED = new HashMap<>();

    private static final double SEARCH_RADIUS = 48.0;
    private static final int MAX_RETRIES = 2;
    /** Maximum look-ahead when intercepting a moving player, in ticks. */
    private static final double MAX_LEAD_TICKS = 40.0;
    /** Steering blend per tick toward the desired velocity (lower = wider arcs). */
    private static final double STEERING = 0.32;
    /** Blocks over which the mount brakes onto the interception point. */
    private static final double SLOWDOWN_DISTANCE = 6.0;

    /** Starts a pickup for {@code player}. */
    public static void request(ServerPlayer player) {
        if (!DalmeDexConfig.pickupEnabled() || player.m_20159_()) return;
        PokemonEntity pokemon = findOwnedMount(player);
        if (pokemon == null) pokemon = summonFlyingPartyMember(player);
        if (pokemon == null) {
            player.m_5661_(Component.m_237115_("message.dalmedex.pickup_no_pokemon"), true);
            return;
        }
        SpeciesFlightConfig callCfg = DalmeDexConfig.effective(FlightLifecycle.speciesId(pokemon));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                MountSounds.call(callCfg), SoundSource.NEUTRAL, 0.9F, 1.2F);
        begin(player, pokemon, 0);
    }

    private static void begin(ServerPlayer player, PokemonEntity pokemon, int retries) {
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // Without flight data no run is created, even though request has already played the call
        // sound.
        if (data == null) return;
        // begin runs again on every retry, so the lock is added only if it is not already held.
        if (!pokemon.getBusyLocks().contains(data.busyLock)) pokemon.getBusyLocks().add(data.busyLock);
        pokemon.getNavigation().m_26573_();
        pokemon.m_6710_(null);
        pokemon.m_20242_(true);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);

        // Start behind the player, a few blocks up, at rest and facing the player.
        Vec3 start = launchPosition(player, pokemon);
        pokemon.m_6021_(start.f_82479_, start.f_82480_, start.f_82481_);
        pokemon.m_20256_(Vec3.f_82478_);
        faceTowards(pokemon, player.m_20182_());

        Run previous = ACTIVE.put(player.m_20148_(), new Run(player.m_20148_(), pokemon.m_19879_(),
                DalmeDexConfig.pickupTimeoutTicks(), retries));
        // A new request replaces a run under way: the mount that run was flying is set free.
        if (previous != null && previous.pokemonId != pokemon.m_19879_()
                && player.m_9236_().m_6815_(previous.pokemonId) instanceof PokemonEntity old) {
            release(old, FlightDataProvider.getOrNull(old));
        }
        PRNetwork.syncFlightState(pokemon);
    }

    private static Vec3 launchPosition(ServerPlayer player, PokemonEntity pokemon) {
        double distance = DalmeDexConfig.pickupSpawnDistance();
        Vec3 look = player.m_20154_();
        Vec3 behind = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
        // When the look direction is nearly vertical its horizontal part vanishes, and the mount
        // falls back to launching from -Z.
        behind = behind.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, -1.0) : behind.m_82541_();
        // Example: with a spawn distance of 8, the mount starts 8 blocks behind the player
        // horizontally and 3 blocks above.
        return player.m_20182_().m_82549_(behind.m_82490_(distance)).m_82520_(0.0, 3.0, 0.0);
    }

    /** Advances all runs — call from a server tick hook. */
    public static void serverTick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        List<Run> finished = new ArrayList<>();
        for (Run run : ACTIVE.values()) {
            if (!tickRun(server, run)) finished.add(run);
        }
        // Runs are removed only after the loop, so the map is not changed while iterating. The
        // two-argument remove skips a key that a retry has already pointed at a new Run.
        for (Run run : finished) ACTIVE.remove(run.playerId, run);
    }

    /**
     * Returns true to keep the run going; false makes serverTick drop it. A missing player or
     * entity ends the run without release.
     */
    private static boolean tickRun(MinecraftServer server, Run run) {
        ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
        if (player == null) return false;
        Entity entity = player.m_9236_().m_6815_(run.pokemonId);
        if (!(entity instanceof PokemonEntity pokemon) || !pokemon.m_6084_()) return false;

        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null) {
            release(pokemon, null);
            return false;
        }
        if (player.m_20159_()) { // player mounted in the meantime -> done
            release(pokemon, data);
            return false;
        }
        SpeciesFlightConfig cfg = DalmeDexConfig.effective(FlightLifecycle.speciesId(pokemon));
        MountFlightSettings settings = FlightLifecycle.effectiveSettings(pokemon, cfg);
        // The multiplier is floored at 1, so a pickup is never slower than sprint speed.
        double speed = settings.sprintSpeed() * Math.max(1.0, DalmeDexConfig.pickupSpeedMultiplier());

        // Home in on where the player will be by the time we get there.
        Vec3 target = interceptPoint(pokemon.m_20182_(), player, speed);
        Vec3 toTarget = target.m_82546_(pokemon.m_20182_());
        double distance = toTarget.m_82553_();

        // Contact: in range, or the hitboxes overlap.
        if (distance <= DalmeDexConfig.pickupContactDistance()
                || pokemon.m_20191_().m_82400_(0.4).m_82381_(player.m_20191_())) {
            complete(player, pokemon, data);
            return false;
        }

        // Steer toward a desired velocity with limited turn rate: the arcs open
        // up automatically and the turning circle is governed by the speed.
        double approach = Math.min(1.0, distance / SLOWDOWN_DISTANCE);
        Vec3 desired = distance < 1.0E-4 ? Vec3.f_82478_
                : toTarget.m_82490_(speed * Math.max(0.25, approach) / distance);
        // Blends 32% of the gap toward the desired velocity each tick. Lower values give wider
        // turns.
        Vec3 velocity = pokemon.m_20184_()
                .m_82549_(desired.m_82546_(pokemon.m_20184_()).m_82490_(STEERING));
        pokemon.m_20256_(velocity);
        pokemon.m_6478_(MoverType.SELF, velocity);
        // Faces the point 8 ticks ahead along the current velocity, so the heading follows the
        // curve.
        faceTowards(pokemon, pokemon.m_20182_().m_82549_(velocity.m_82490_(8.0)));
        pokemon.f_19789_ = 0.0F;

        // Progress is measured toward the moving intercept point, so a player running away also
        // counts as stalling. lastDistance starts at MAX_VALUE, so the first tick always counts as
        // progress.
        if (run.lastDistance - distance < STUCK_PROGRESS) {
            run.stuckTicks++;
        } else {
            run.stuckTicks = 0;
        }
        run.lastDistance = distance;
        boolean stuck = run.stuckTicks >= STUCK_TICKS;
        // When stuck, short-circuiting skips the ticksLeft decrement. That does not matter,
        // because the run ends either way.
        if (stuck || --run.ticksLeft <= 0) {
            if (run.retries < MAX_RETRIES) { // timeout or stuck: relaunch
                // This replaces the map value for an existing key, which is not a structural
                // change to the HashMap being iterated. Returning false drops only the old Run.
                // MAX_RETRIES of 2 allows up to three launches in all.
                begin(player, pokemon, run.retries + 1);
                return false;
            }
            release(pokemon, data);
            player.m_5661_(Component.m_237115_("message.dalmedex.pickup_failed"), true);
            return false;
        }
        return true;
    }

    /**
     * Where the mount should aim this tick: the player's position extrapolated
     * over the estimated time-to-contact, with the lead time solved from the
     * mount's speed versus the player's current velocity.
     */
    private static Vec3 interceptPoint(Vec3 from, ServerPlayer player, double speed) {
        Vec3 playerPos = player.m_20182_();
        Vec3 v = player.m_20184_();
        Vec3 d = playerPos.m_82546_(from);
        // |d|² + 2(d·v)t + (|v|² - s²)t² = 0 solves the moving intercept.
        double a = v.m_82556_() - speed * speed;
        double b = 2.0 * d.m_82526_(v);
        double c = d.m_82556_();
        double t = -1.0;
        // Player speed equals mount speed, so the equation is linear in t. With b near zero there
        // is no solution and t stays -1.
        if (Math.abs(a) < 1.0E-6) {
            if (Math.abs(b) > 1.0E-6) t = -c / b;
        } else {
            double disc = b * b - 4.0 * a * c;
            if (disc >= 0.0) {
                double sqrt = Math.sqrt(disc);
                // Both roots positive: take the earlier contact. Otherwise take the larger root,
                // the only one that can be positive. E.g. a player 10 blocks ahead, moving away at
                // 0.5/tick, with a mount speed of 1 gives a=-0.75, b=10, c=100, roots 20 and
                // -6.67, so t=20. The player will be 20 blocks out and the mount covers 20.
                double t1 = (-b - sqrt) / (2.0 * a);
                double t2 = (-b + sqrt) / (2.0 * a);
                if (t1 > 0.0 && t2 > 0.0) t = Math.min(t1, t2);
                else t = Math.max(t1, t2);
            }
        }
        // No future contact, or a degenerate result: aim at the player's current position.
        if (t <= 0.0 || !Double.isFinite(t)) return playerPos;
        // The lead is capped at MAX_LEAD_TICKS so a fast-moving player does not pull the aim far
        // away.
        return playerPos.m_82549_(v.m_82490_(Math.min(t, MAX_LEAD_TICKS)));
    }

    private static void complete(ServerPlayer player, PokemonEntity pokemon, FlightData data) {
        // Velocity and ground state are captured before the mount attempt, which may change both.
        // The velocity is restored afterwards.
        Vec3 inertia = pokemon.m_20184_();
        boolean airborne = !player.m_20096_() && !pokemon.m_20096_();
        // The pickup hold is dropped before mounting, so a refused mount needs only release.
        pokemon.getBusyLocks().remove(data.busyLock);
        pokemon.m_20242_(false);
        FlightLifecycle.attemptMount(pokemon, player);
        if (!player.m_20159_()) { // mount refused
            release(pokemon, data);
            return;
        }
        if (airborne) {
            // Airborne pickup: start the mount flying instead of letting it drop.
            data.flying = true;
            data.takeoff = false;
            // Same grace value as the mid-air board in tryAutoMountOnFall.
            data.flightGraceTicks = 40;
            pokemon.m_20242_(true);
            pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        }
        pokemon.m_20256_(inertia);
        PRNetwork.syncFlightState(pokemon);
    }

    private static void release(PokemonEntity pokemon, FlightData data) {
        pokemon.m_20242_(false);
        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false);
        // With no flight data there is no lock to remove and nothing is synced.
        if (data != null) {
            pokemon.getBusyLocks().remove(data.busyLock);
            PRNetwork.syncFlightState(pokemon);
        }
    }

    /** Fall check: mounts a nearby owned flyable mount when the fall would hurt. */
    public static void tryAutoMountOnFall(ServerPlayer player) {
        if (!DalmeDexConfig.pickupAutoMountOnFall() || player.m_20159_()) return;
        if (autoMountBlocked(player)) return;
        // Only a downward speed faster than 0.2 blocks per tick, while off the ground, counts as a
        // fall.
        if (player.m_20184_().f_82480_ > -0.2 || player.m_20096_()) return;
        // Only for a fall that would actually hurt — short hops stay hands-free.
        if (predictedFallDamage(player) <= DalmeDexConfig.pickupAutoMountMinFallDamage()) return;
        AABB box = player.m_20191_().m_82377_(1.2, 2.0, 1.2);
        for (PokemonEntity pokemon : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (pokemon.m_20197_().isEmpty()
                    && pokemon.getPokemon().belongsTo(player)
                    && FlightLifecycle.isFlyableMount(pokemon)) {
                // In water, only species that may be ridden in water qualify.
                if (pokemon.m_20069_()) {
                    SpeciesFlightConfig cfg = DalmeDexConfig.effective(
                            FlightLifecycle.speciesId(pokemon));
                    if (!FlightLifecycle.canRideInWater(pokemon, cfg)) continue;
                }
                FlightLifecycle.attemptMount(pokemon, player);
                // Boarded mid-air: keep the mount flying.
                if (player.m_20159_()) {
                    FlightData data = FlightDataProvider.getOrNull(pokemon);
                    if (data != null && !pokemon.m_20096_()) {
                        data.flying = true;
                        data.flightGraceTicks = 40;
                        pokemon.m_20242_(true);
                        pokemon.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
                        PRNetwork.syncFlightState(pokemon);
                    }
                }
                // Only the first qualifying mount is tried, whether or not the mount succeeds.
                return;
            }
        }
    }

    /**
     * Sends out a member of the player's party whose species has a configured
     * mount. Returns null when no such member exists or sendOut fails.
     */
    private static PokemonEntity summonFlyingPartyMember(ServerPlayer player) {
        try {
            Iterable<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(player);
            Vec3 spawnAt = player.m_20182_();
            for (Pokemon member : party) {
                // Fainted members and members already sent out are skipped. Species without a
                // mount config are rejected before sendOut.
                if (member == null || member.isFainted() || member.getEntity() != null) continue;
                if (DalmeDexConfig.forSpecies(member.getSpecies().showdownId()) == null) continue;
                PokemonEntity spawned = member.sendOut((ServerLevel) player.m_9236_(),
                        spawnAt, null, e -> Unit.INSTANCE);
                if (spawned != null && FlightLifecycle.isFlyableMount(spawned)) {
                    return spawned;
                }
                if (spawned != null) member.recall(); // not a flyable mount: send it back
            }
        } catch (Throwable ignored) {
            // party unavailable: nothing to summon
        }
        return null;
    }

    private static double predictedFallDamage(ServerPlayer player) {
        // While the player has this effect, no fall damage is predicted.
        if (player.m_21023_(MobEffects.f_19591_)) return 0.0;
        Level level = player.m_9236_();
        double groundY = AutoFlightRoute.groundAt(level, player.m_20185_(), player.m_20189_());
        double remaining = Math.max(0.0, player.m_20186_() - groundY);
        if (isWaterLanding(level, player.m_20185_(), groundY, player.m_20189_())) return 0.0;
        // Example: 2 already accumulated plus 8 above ground gives 10, so 7 damage is predicted.
        double totalFall = player.f_19789_ + remaining;
        return Math.max(0.0, totalFall - 3.0); // vanilla: first 3 blocks are free
    }

    private static boolean isWaterLanding(Level level, double x, double groundY, double z) {
        // This tests the block just below the ground height, so landing in water predicts no
        // damage.
        BlockPos pos = BlockPos.m_274561_(x, groundY - 1.0, z);
        return level.m_6425_(pos).m_205070_(FluidTags.f_13131_);
    }

    /** Suppresses auto-mount-on-fall for the given number of ticks. */
    public static void blockAutoMount(ServerPlayer player, int ticks) {
        // Stores an absolute game time. A new call overwrites any earlier block.
        AUTO_MOUNT_BLOCKED.put(player.m_20148_(),
                player.m_9236_().m_46467_() + ticks);
    }

    private static boolean autoMountBlocked(ServerPlayer player) {
        Long until = AUTO_MOUNT_BLOCKED.get(player.m_20148_());
        if (until == null) return false;
        // An expired entry is removed here lazily. There is no other cleanup.
        if (player.m_9236_().m_46467_() >= until) {
            AUTO_MOUNT_BLOCKED.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    private static PokemonEntity findOwnedMount(ServerPlayer player) {
        // The search box extends 48 blocks on every axis. The nearest mount wins by squared
        // distance.
        AABB box = player.m_20191_().m_82400_(SEARCH_RADIUS);
        PokemonEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (PokemonEntity pokemon : player.m_9236_().m_45976_(PokemonEntity.class, box)) {
            if (!pokemon.m_6084_() || !pokemon.m_20197_().isEmpty()) continue;
            if (pokemon.getPokemon().belongsTo(player) && FlightLifecycle.isFlyableMount(pokemon)
                    && !pokemon.isBattling()) {
                double d = pokemon.m_20280_(player);
                if (d < bestDist) {
                    bestDist = d;
                    best = pokemon;
                }
            }
        }
        return best;
    }

    private static void faceTowards(PokemonEntity pokemon, Vec3 point) {
        Vec3 dir = point.m_82546_(pokemon.m_20182_());
        // Near-zero offsets leave the facing unchanged.
        if (dir.m_165925_() < 1.0E-6) return;
        // atan2 gives the angle from +X. Subtracting 90 gives the yaw convention where 0 faces +Z.
        float yaw = (float) (Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) - 90.0);
        pokemon.m_146922_(yaw);
        pokemon.f_20883_ = yaw;
        pokemon.f_20885_ = yaw;
    }

    private static final class Run {
        final UUID playerId;
        final int pokemonId;
        int ticksLeft;
        int retries;
        double lastDistance = Double.MAX_VALUE;
        int stuckTicks;

        Run(UUID playerId, int pokemonId, int ticksLeft, int retries) {
            this.playerId = playerId;
            this.pokemonId = pokemonId;
            this.ticksLeft = ticksLeft;
            this.retries = retries;
        }
    }
}
