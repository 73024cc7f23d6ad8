package com.dalmedex.mixin;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.ClientToggles;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.client.ClientHooks;
import com.dalmedex.config.MountAbility;
import com.dalmedex.config.MountEnvironment;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.flight.GroundTurn;
import com.dalmedex.flight.MountFlightController;
import com.dalmedex.flight.MountFlightSettings;
import com.dalmedex.flight.MountSeat;
import com.dalmedex.flight.MountWaterController;
import com.dalmedex.flight.RiderInputFreeze;
import com.dalmedex.profile.MountScale;
import com.dalmedex.profile.ProfileResolver;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.ShoulderRidingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds riding, flight, swimming and seating behavior to Cobblemon's
 * {@code PokemonEntity} while it carries mounted flight data.
 */
@Mixin(PokemonEntity.class)
public abstract class PokemonEntityRidingMixin extends ShoulderRidingEntity {

    /**
     * Required only so the class compiles against ShoulderRidingEntity; the mixin is never
     * constructed on its own.
     */
    protected PokemonEntityRidingMixin(EntityType<? extends ShoulderRidingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The mixin type is not a PokemonEntity to the compiler, so the cast through Object reaches
     * the target class's API.
     */
    @Unique private PokemonEntity dalmedex$self() { return (PokemonEntity) (Object) this; }

    @Unique
    private @Nullable FlightData dalmedex$data() {
        // Null means the entity has no flight data; callers treat that as not mounted and fall
        // back to the inherited behavior.
        return FlightDataProvider.getOrNull(this);
    }

    @Unique
    private @Nullable Player dalmedex$pilot() {
        FlightData d = dalmedex$data();
        if (d == null || !d.mounted) return null;
        // Checked before get(0) so an empty m_20197_() yields no pilot instead of an index error.
        if (m_20197_().isEmpty()) return null;
        // Only a Player in the first slot counts as pilot; any other first entry gives null.
        return m_20197_().get(0) instanceof Player p ? p : null;
    }

    /**
     * After the entity tick: keeps the mount's rotation pinned, drives the client-side
     * visual state (banking, pitch, stamina, barrel roll) and syncs the moving flag and
     * pose on the server.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void dalmedex$fixMovingFlag(CallbackInfo ci) {
        FlightData d = dalmedex$data();
        if (d == null || !d.mounted) return;

        // Pin yBodyRot/yHeadRot to our own yaw so the mount always faces its heading.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();

        // The client branch always returns at the end, so the moving flag and pose below are
        // written only on the server.
        if (this.m_9236_().f_46443_) {
            boolean flyingForVisual = d.flying || d.takeoff || d.swimming;
            d.tickBanking(flyingForVisual, this.f_19862_ || this.f_19863_, this.m_146908_(), this.f_19859_);
            // Pitch visual is fed the position delta over the last tick.
            d.tickPitch(flyingForVisual, d.goingUp,
                    this.m_20185_() - this.f_19790_,
                    this.m_20186_() - this.f_19791_,
                    this.m_20189_() - this.f_19792_);

            // Client-side stamina tick using the effective species config values.
            SpeciesFlightConfig staminaCfg = ProfileResolver.effective(dalmedex$self());
            d.tickStamina(flyingForVisual,
                    FlightLifecycle.maxStamina(dalmedex$self(), staminaCfg),
                    staminaCfg.staminaDrainPerTick,
                    staminaCfg.staminaRegenPerTick,
                    staminaCfg.staminaRegenDelayTicks,
                    staminaCfg.staminaRecoveryThreshold);
            // Barrel roll only when enabled for the species, the profile isn't STABLE
            // and the client allows it; otherwise roll state is reset.
            if (staminaCfg.barrelRollEnabled && !staminaCfg.profile().hasTrait("STABLE")
                    && ClientToggles.isBarrelRollAllowed()) {
                d.tickBarrelRoll(flyingForVisual, this.m_20096_(), d.landing, d.riderForward, d.riderStrafe,
                        (float) staminaCfg.barrelRollInputSpeed,
                        (float) staminaCfg.barrelRollAutoAlignDecay,
                        (float) staminaCfg.barrelRollSmoothing,
                        0.005F);
            } else {
                // All three roll values are cleared together so no leftover roll is shown once
                // barrel roll is off or disallowed.
                d.accumulatedRoll = 0.0f;
                d.smoothedRoll = 0.0f;
                d.prevSmoothedRoll = 0.0f;
            }
            return;
        }

        // Threshold on summed absolute input: forward 0.03 plus strafe 0.01 gives 0.04, which is
        // not moving.
        boolean moving = Math.abs(d.riderForward) + Math.abs(d.riderStrafe) > 0.05f;
        boolean airborne = d.flying || d.takeoff;

        PokemonEntity self = dalmedex$self();
        if (self.m_20088_().m_135370_(PokemonEntity.getMOVING()) != moving) {
            self.m_20088_().m_135381_(PokemonEntity.getMOVING(), moving);
        }

        PoseType pose;
        // Airborne is tested first, so a flying mount over water takes FLY or HOVER, never SWIM or
        // FLOAT.
        if (airborne) {
            // Fly while moving without climbing, hover otherwise.
            pose = (!d.goingUp && moving) ? PoseType.FLY : PoseType.HOVER;
        } else if (this.m_20069_()) {
            pose = moving ? PoseType.SWIM : PoseType.FLOAT;
        } else {
            pose = moving ? PoseType.WALK : PoseType.STAND;
        }

        if (self.m_20088_().m_135370_(PokemonEntity.getPOSE_TYPE()) != pose) {
            self.m_20088_().m_135381_(PokemonEntity.getPOSE_TYPE(), pose);
        }
    }

    // Getter overrides for Minecraft vehicle logic

    /**
     * No controlling passenger during auto-flight; otherwise the mounted player pilot.
     */
    @Override
    public @Nullable LivingEntity m_6688_() {
        FlightData autoData = dalmedex$data();
        // Auto-flight leaves no controlling passenger; m_7023_ also skips all input handling in
        // that state.
        if (autoData != null && autoData.autoFlight) return null;
        Player pilot = dalmedex$pilot();
        if (pilot != null) return pilot;
        return super.m_6688_();
    }

    @Override
    protected void m_274498_(Player passenger, Vec3 movementInput) {
        // The inherited step runs first, so the yaw sync and the fall-distance reset below take
        // effect after it.
        super.m_274498_(passenger, movementInput);
        FlightData dataCache = dalmedex$data();
        if (dataCache == null || !dataCache.mounted) return;

        boolean flying = dataCache.flying || dataCache.takeoff;

        dalmedex$syncYawToRider(passenger, flying);

        if (m_20096_()) {
            // Fall distance is zeroed for both rider and mount whenever the mount is on the
            // ground.
            passenger.f_19789_ = 0.0F;
            this.f_19789_ = 0.0F;
        }

        if (m_21573_().m_26570_() != null) {
            m_21573_().m_26573_();
        }

    }


    @Override
    // contains the actual movement calculations from input, to detecting collision etc, etc.
    public void m_7023_(Vec3 travelVector) {
        FlightData data = dalmedex$data();

        // Auto-flight ignores all input and skips movement handling.
        if (data != null && data.autoFlight) {
            m_267651_(false);
            return;
        }

        Player pilot = dalmedex$pilot();

        // Full flight physics when flying
        if (data != null && data.mounted && pilot != null) {
            // Neither flying nor taking off: the water or ground handling below runs, never the
            // flight controller.
            if (!data.flying && !data.takeoff) {

                // In water, mounts that can ride in water use the water controller.
                if (this.m_20069_()) {
                    PokemonEntity self = dalmedex$self();
                    SpeciesFlightConfig aquaConfig = ProfileResolver.effective(self);
                    if (FlightLifecycle.canRideInWater(self, aquaConfig)) {
                        // Only the side where m_6109_() is true computes water movement; elsewhere
                        // velocity is zeroed.
                        if (this.m_6109_()) {
                            Vec3 aquaInput = dalmedex$flightInput(pilot);
                            boolean useSwim = FlightLifecycle.canDive(self, aquaConfig);
                            MountWaterController.tick(this, data, pilot, aquaInput, aquaConfig,
                                    useSwim, pilot.m_146909_());
                        } else {
                            this.m_20256_(Vec3.f_82478_);
                        }
                        this.m_267651_(true);
                        // Returning here keeps the ground jump, climb, glide and inherited travel
                        // from also running in water.
                        return;
                    }
                }

                // GROUND STATE
                SpeciesFlightConfig groundConfig = ProfileResolver.effective(dalmedex$self());
                MountProfile groundProfile = groundConfig.profile();

                // intercept jump
                if (data.pendingGroundJump && this.m_20096_()) {
                    double jumpPower;
                    // A positive charge picks a power between groundJumpPower and highJumpPower;
                    // zero or negative uses groundJumpPower alone.
                    if (data.pendingJumpCharge > 0.0f) {
                        jumpPower = Mth.m_14139_(data.pendingJumpCharge, groundConfig.groundJumpPower, groundConfig.highJumpPower);
                    } else {
                        jumpPower = groundConfig.groundJumpPower;
                    }
                    Vec3 v = this.m_20184_();
                    this.m_20334_(v.f_82479_, jumpPower, v.f_82481_);
                    this.f_19812_ = true;
                }
                // Cleared every ground tick, so a jump requested while airborne is dropped instead
                // of firing on landing.
                data.pendingGroundJump = false;

                data.wasGoingUpGround = data.goingUp;

                // CLIMB TRAIT
                if (groundProfile.has(MountAbility.CLIMB) && this.f_19862_ && data.riderForward > 0.1f) {
                    Vec3 v = this.m_20184_();
                    this.m_20334_(v.f_82479_, groundConfig.climbSpeed, v.f_82481_);
                    this.f_19789_ = 0.0f; // reset fall distance
                    data.climbing = true;
                } else {
                    data.climbing = false;
                }

                // GLIDE TRAIT
                // while falling with up held, steer forward and cap the fall speed
                if (!this.m_20096_() && groundProfile.has(MountAbility.GLIDE) && !groundProfile.has(MountAbility.FLY) && data.goingUp && this.m_20184_().f_82480_ < 0) {
                    Vec3 v = this.m_20184_();
                    Vec3 modelDir = Vec3.m_82498_(0.0f, this.m_146908_());
                    // Negative forward input gives a target of zero, so holding back only slows
                    // horizontal drift.
                    double targetHorizSpeed = groundConfig.glideForwardSpeed * Math.max(0, data.riderForward);
                    // Horizontal velocity moves a tenth of the way toward the target each tick.
                    double newDx = Mth.m_14139_(0.1, v.f_82479_, modelDir.f_82479_ * targetHorizSpeed);
                    double newDz = Mth.m_14139_(0.1, v.f_82481_, modelDir.f_82481_ * targetHorizSpeed);
                    // fall speed
                    double dy = v.f_82480_;
                    // Fall speed is capped: glideFallSpeed 0.1 turns a dy of -0.3 into -0.1;
                    // slower falls are kept as they are.
                    if (dy < -groundConfig.glideFallSpeed) {
                        dy = -groundConfig.glideFallSpeed;
                    }
                    // velocities
                    this.m_20334_(newDx, dy, newDz);
                    this.f_19789_ = 0.0f; // prevent fall damage while gliding
                    data.gliding = true;
                } else {
                    data.gliding = false;
                }

                // Runs after the jump, climb and glide adjustments so the velocity set above feeds
                // into it.
                super.m_7023_(travelVector); // let vanilla handle walk speed & gravity
                return;
            }

            if (this.m_6109_()) {
                Vec3 inputVector = dalmedex$flightInput(pilot);

                // Ease the rider's look-pitch before the physics read it so
                // ascent/descent transitions ramp rather than snap.
                float targetPitchRad = dalmedex$resolveRiderPitchRadians(pilot, data);
                // Moves 30% of the remaining gap each tick: from 0 toward 1 rad it reaches 0.3,
                // then 0.51.
                data.smoothedPitchRad = Mth.m_14179_(0.3f, data.smoothedPitchRad, targetPitchRad);

                PokemonEntity self = dalmedex$self();
                SpeciesFlightConfig config = ProfileResolver.effective(self);
                MountFlightSettings currentSettings = FlightLifecycle.effectiveSettings(self, config);
                // Climb input to the controller comes from takeoff, not from goingUp.
                boolean goingUpFlag = data.takeoff;

                MountFlightController.tick(this, data, pilot,
                        inputVector, data.smoothedPitchRad, currentSettings, goingUpFlag);

                // Dodge push runs after the flight controller, on top of its velocity.
                dalmedex$applyDodge(data);
            } else {
                // not controlled locally: clear velocity
                this.m_20256_(Vec3.f_82478_);
            }

            this.m_267651_(false);
        } else {
            super.m_7023_(travelVector);
        }
    }

    /**
     * Ground input: forward is raw W/S with backwards halved; strafe is halved,
     * or zero when strafe turns the mount instead.
     */
    protected Vec3 m_274312_(Player player, Vec3 input) {
        // No input while the rider's input is frozen.
        if (RiderInputFreeze.frozenFor(player)) {
            return Vec3.f_82478_;
        }

        // Backward input is halved: -1 becomes -0.5, while forward 1 stays 1.
        float forward = player.f_20902_;
        float rawStrafe = player.f_20900_ * 0.5f;

        // Mounts whose strafe turns them get no sideways movement.
        if (GroundTurn.strafeIsTurn(dalmedex$self(), dalmedex$data())) {
            rawStrafe = 0.0f;
        }

        if (forward < 0.0f) {
            forward *= 0.5f;
        }
        return new Vec3(rawStrafe, 0.0, forward);
    }

    // Ridden movement speed: swim, lava-walk, run or walk speed from the config
    protected float m_245547_(Player player) {
        FlightData data = dalmedex$data();
        SpeciesFlightConfig config = ProfileResolver.effective(dalmedex$self());
        // Water is tested first, so swimSpeed wins over lava-walk, run and stranded speeds.
        if (this.m_20069_()) {
            return (float) config.swimSpeed;
        }
        MountProfile profile = config.profile();
        if (dalmedex$onLavaSurface() && profile.has(MountEnvironment.LAVA)) {
            return (float) config.lavaWalkSpeed;
        }
        // Run speed needs both the accelerating flag and the SPRINT ability.
        boolean useRun = data != null && data.accelerating && profile.has(MountAbility.SPRINT);
        float land = (float) (useRun ? config.groundRunSpeed : config.groundWalkSpeed);
        // A mount with neither LAND nor AIR environment still moves on land, but slower
        if (!profile.has(MountEnvironment.LAND) && !profile.has(MountEnvironment.AIR)) {
            // Overrides the run speed too: walk 0.2 with factor 0.5 gives 0.1.
            land = (float) (config.groundWalkSpeed * config.strandedSpeedFactor);
        }
        return land;
    }

    @Unique
    private boolean dalmedex$onLavaSurface() {
        BlockPos feet = m_20183_();
        // Lava at the feet block or the block below counts, so a mount standing on lava is
        // detected.
        return m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13132_)
                || m_9236_().m_6425_(feet.m_7495_()).m_205070_(FluidTags.f_13132_);
    }

    /** W/S goes full magnitude (clamped) in the z component; A/D is 0.45x so forward dominates */
    @Unique
    private Vec3 dalmedex$flightInput(Player player) {
        // Forward is clamped to [-1, 1]; strafe is scaled by 0.45 but not clamped.
        float playerForward = Mth.m_14036_(player.f_20902_, -1.0f, 1.0f);
        float playerStrafe = player.f_20900_ * 0.45f;
        return new Vec3(playerStrafe, 0.0, playerForward);
    }

    @Unique
    private void dalmedex$syncYawToRider(Player player, boolean flying) {
        float currentYaw = m_146908_();
        float targetYaw = player.m_146908_();

        float rawAngleDiff = Mth.m_14177_(targetYaw - currentYaw);
        // turn faster toward the rider's yaw while flying than on the ground
        float attractionSpeed = flying ? 0.35f : 0.28f;
        // Moves a fraction of the yaw gap per tick: a 40° gap turns 14° while flying and 11.2° on
        // the ground.
        float finalAngleDiff = rawAngleDiff * attractionSpeed;

        // updateRotation
        float newYaw = currentYaw + finalAngleDiff;
        m_146922_(newYaw);

        // body and head follow the new yaw
        this.f_20883_ = newYaw;
        this.f_20885_ = newYaw;

        if (!flying) {
            // On the ground the mount's pitch is always forced level.
            m_146926_(0.0f);
        }
    }

    /**
     * Dodge: counts down the cooldown and, while dodge ticks remain, moves the
     * mount by the dodge vector scaled down over the configured dodge duration.
     */
    @Unique
    private void dalmedex$applyDodge(FlightData data) {
        // The cooldown only counts down while this runs, which is during flight on the controlling
        // side.
        if (data.dodgeCooldownTicks > 0) data.dodgeCooldownTicks--;
        if (data.dodgeTicks <= 0) return;

        // Push shrinks with remaining ticks: with duration 10 it is full at 10 ticks and 0.1 of
        // dodgeX/Z at 1. Math.max(1, …) prevents division by zero.
        Vec3 push = new Vec3(
                data.dodgeX * ((double) data.dodgeTicks / Math.max(1, DalmeDexConfig.dodgeDurationTicks())),
                0.0,
                data.dodgeZ * ((double) data.dodgeTicks / Math.max(1, DalmeDexConfig.dodgeDurationTicks())));
        // Moves with MoverType.SELF, so the PLAYER-only correction in m_6478_ does not apply to
        // the dodge.
        this.m_6478_(MoverType.SELF, push);
        data.dodgeTicks--;
    }

    @Unique
    private float dalmedex$resolveRiderPitchRadians(Player player, FlightData data) {
        float pitchDegrees = player.m_146909_();
        // Going up forces at least -25° (upward); going down at least 25°; both or neither keeps
        // the rider's own pitch.
        if (data.goingUp && !data.goingDown) {
            pitchDegrees = Math.min(pitchDegrees, -25.0f);
        } else if (data.goingDown && !data.goingUp) {
            pitchDegrees = Math.max(pitchDegrees, 25.0f);
        }

        return (float) Math.toRadians(pitchDegrees);
    }

    /** Places the rider, carried entity and extra passengers on the mount. */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        FlightData data = dalmedex$data();
        if (data == null || !data.mounted || !m_20363_(passenger)) {
            super.m_19956_(passenger, callback);
            return;
        }

        PokemonEntity self = dalmedex$self();
        SpeciesFlightConfig config = ProfileResolver.effective(self);
        MountScale.Factors scale = MountScale.of(self);
        double mountRollPivotY = MountScale.rollPivot(config, scale);
        // Index 0 is the rider; the carried entity is matched by id below, before index 1 is
        // considered.
        int seatIndex = m_20197_().indexOf(passenger);
        if (seatIndex == 0) {
            // Rider seat: prefer the bone anchor when enabled, then the
            // per-species fixed offset.
            Vec3 seatLocal = config.useBoneAnchor
                    ? dalmedex$resolveSeatAnchor(self, data)
                    : null;
            if (seatLocal != null) {
                MountSeat.positionLocalOffsetRider(this, passenger, callback, seatLocal,
                        dalmedex$seatRollRadians(data), dalmedex$seatPitchRadians(data), mountRollPivotY);
                return;
            }

            Vec3 mountRelativeSeat = MountScale.fixedSeatOffset(this, config, scale);
            MountSeat.positionOffsetRider(this, passenger, callback,
                    mountRelativeSeat.f_82479_, mountRelativeSeat.f_82480_, mountRelativeSeat.f_82481_);
            return;
        }

        // A carriedEntityId of 0 means nothing is carried, so that id is never matched.
        if (data.carriedEntityId != 0 && passenger.m_19879_() == data.carriedEntityId) {
            passenger.m_146922_(this.f_20883_);
            if (passenger instanceof LivingEntity living) {
                living.f_20883_ = this.f_20883_;
                living.f_20884_ = this.f_20883_;
            }
            // Carried entity: use the carry anchor with the mount's roll and pitch,
            // else the configured carry offset hanging below it.
            Vec3 carryMountLocal = dalmedex$resolveCarryAnchor(self, data);
            if (carryMountLocal != null) {
                MountSeat.positionLocalOffsetRider(this, passenger, callback, carryMountLocal,
                        dalmedex$seatRollRadians(data), dalmedex$seatPitchRadians(data), mountRollPivotY);
            } else {
                // No carry anchor available
                Vec3 configuredOffset = MountScale.fixedOffsetScaled(
                        config.carryOffsetX, config.carryOffsetY, config.carryOffsetZ, scale);
                MountSeat.positionOffsetRider(this, passenger, callback,
                        configuredOffset.f_82479_, configuredOffset.f_82480_ - passenger.m_20206_(), configuredOffset.f_82481_);
            }
            return;
        }

        if (seatIndex == 1) {
            Vec3 p2Local = config.useBoneAnchor
                    ? dalmedex$resolvePassengerSeatAnchor(self, data)
                    : null;
            if (p2Local != null) {
                MountSeat.positionLocalOffsetRider(this, passenger, callback, p2Local,
                        dalmedex$seatRollRadians(data), dalmedex$seatPitchRadians(data), mountRollPivotY);
                return;
            }
        }

        // Entry i of extraSeatOffsets serves seat i+1, so seat 1 uses entry 0 when it has no bone
        // anchor; each entry needs at least three values.
        if (seatIndex - 1 < config.extraSeatOffsets.size()) {
            double[] offsets = config.extraSeatOffsets.get(seatIndex - 1);
            Vec3 seatOffset = MountScale.fixedOffsetScaled(offsets[0], offsets[1], offsets[2], scale);
            MountSeat.positionOffsetRider(this, passenger, callback,
                    seatOffset.f_82479_, seatOffset.f_82480_, seatOffset.f_82481_);
        } else {
            // Fallback: simple center offset
            MountSeat.positionCenteredRider(this, passenger, callback, m_20206_() * 0.75);
        }
    }

    @Unique
    private float dalmedex$seatRollRadians(FlightData data) {
        return data.visualRollRadians();
    }

    @Unique
    private float dalmedex$seatPitchRadians(FlightData data) {
        return data.visualPitchRadians();
    }

    @Unique
    private @Nullable Vec3 dalmedex$resolveSeatAnchor(PokemonEntity self, FlightData data) {
        if (this.m_9236_().f_46443_) {
            return ClientHooks.resolveSeatAnchor(self);
        }
        if (data.seatAnchor == null) return null;
        // Server anchors older than 10 game ticks are ignored, falling back to the fixed offsets.
        if (this.m_9236_().m_46467_() - data.seatAnchorTimestamp > 10L) return null;
        return data.seatAnchor;
    }

    @Unique
    private @Nullable Vec3 dalmedex$resolvePassengerSeatAnchor(PokemonEntity self, FlightData data) {
        if (this.m_9236_().f_46443_) {
            return ClientHooks.resolvePassengerSeatAnchor(self);
        }
        if (data.passengerSeatAnchor == null) return null;
        if (this.m_9236_().m_46467_() - data.passengerSeatAnchorTimestamp > 10L) return null;
        return data.passengerSeatAnchor;
    }

    @Unique
    private @Nullable Vec3 dalmedex$resolveCarryAnchor(PokemonEntity self, FlightData data) {
        // Client resolves the anchor directly; the server uses the stored
        // anchor only if it is at most 10 ticks old.
        if (this.m_9236_().f_46443_) {
            return ClientHooks.resolveCarryAnchor(self);
        }

        if (data.carryAnchor == null) return null;
        if (this.m_9236_().m_46467_() - data.carryAnchorTimestamp > 10L) return null;
        return data.carryAnchor;
    }

    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        // Server, player-driven move of a piloted mount: if collision left the
        // mount short of the intended position and that spot is free, move it there.
        if (type == MoverType.PLAYER && !this.m_9236_().f_46443_) {
            FlightData d = dalmedex$data();
            if (d == null || !d.mounted || dalmedex$pilot() == null) {
                super.m_6478_(type, movement);
                return;
            }
            // The target position is taken before the move so any collision shortfall can be
            // measured afterwards.
            Vec3 target = this.m_20182_().m_82549_(movement);
            super.m_6478_(type, movement);
            Vec3 deltaPos = target.m_82546_(this.m_20182_());
            // Squared shortfall above 1.0E-6 means a gap of more than 0.001 blocks; the box
            // shifted by it and changed by 0.0625 must pass m_45756_ before the snap.
            if (deltaPos.m_82556_() > 1.0E-6D && this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(deltaPos).m_82406_(0.0625D))) {
                this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            }
            return;
        }
        super.m_6478_(type, movement);
    }

    /**
     * Passenger height is 0.75 of the mount's height, the same ratio used by the centered fallback
     * seat.
     */
    public double m_6048_() { return m_20206_() * 0.75; }

    /**
     * While mounted, dismount location comes from FlightLifecycle.safeDismount; so it does for a
     * player getting off, whose dismount event has already ended the session (Forge fires it first).
     */
    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        FlightData d = dalmedex$data();
        if (d != null && (d.mounted || passenger instanceof Player)) {
            return FlightLifecycle.safeDismount(dalmedex$self(), passenger);
        }
        return super.m_7688_(passenger);
    }

    // While mounted: stand on lava with LAVA_WALK/LAVA_SWIM, sink into water for mounts that can dive
    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void dalmedex$sinkInsteadOfWaterWalk(FluidState state, CallbackInfoReturnable<Boolean> cir) {
        FlightData d = dalmedex$data();
        if (d == null || !d.mounted) return;
        PokemonEntity self = dalmedex$self();
        SpeciesFlightConfig cfg = ProfileResolver.effective(self);
        if (state.m_205070_(FluidTags.f_13132_)) {
            if (cfg.profile().has(MountAbility.LAVA_WALK) || cfg.profile().has(MountAbility.LAVA_SWIM)) {
                cir.setReturnValue(true);
            }
            return;
        }
        if (!state.m_205070_(FluidTags.f_13131_)) return;
        if (FlightLifecycle.canDive(self, cfg)) cir.setReturnValue(false);
    }

    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        FlightData d = dalmedex$data();
        // Mounted or flying data cancels fall damage entirely, whatever the distance.
        if (d != null && (d.mounted || d.flying)) return false;
        return super.m_142535_(distance, damageMultiplier, source);
    }

    // Treat the busy-lock collection as empty when it only holds our own mount lock
    @Redirect(
            method = "isInvulnerableTo",
            at = @At(value = "INVOKE", target = "Ljava/util/Collection;isEmpty()Z"))
    private boolean dalmedex$ignoreOwnBusyLockForInvulnerability(Collection<?> locks) {
        FlightData d = dalmedex$data();
        // Exactly one lock that is our busyLock counts as empty; our lock plus any other stays
        // non-empty.
        if (d != null && d.mounted && locks.size() == 1 && locks.contains(d.busyLock)) return true;
        return locks.isEmpty();
    }

    @Override
    protected boolean m_7310_(Entity rider) {
        FlightData data = dalmedex$data();
        if (data == null || !data.mounted) {
            return super.m_7310_(rider);
        }
        SpeciesFlightConfig config = ProfileResolver.effective(dalmedex$self());
        int currentRiders = m_20197_().size();
        if (data.carriedEntityId != 0) {
            // A carried entity does not use up a rider slot.
            currentRiders--;
        }
        // maxRiders of zero or less still allows one rider.
        int capacity = Math.max(1, config.maxRiders);
        return currentRiders < capacity;
    }
}
