package com.dalmedex.capability;

import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.MountFlightStateEvaluator;
import com.dalmedex.flight.MountTakeoff;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Per-mount flight state. Rolls, spins and pitch are in radians; bank angles are in degrees.
 */
public class FlightData {
    public boolean mounted;
    public boolean flying;
    public boolean takeoff;
    public boolean hovering;
    public boolean landing;
    public boolean goingUp;
    public boolean goingDown;
    public transient boolean wasGoingUpGround;
    public transient boolean pendingGroundJump;
    public transient float pendingJumpCharge;
    public transient float jumpCharge;
    public transient boolean gliding;
    public transient boolean climbing;
    public boolean accelerating;
    public boolean swimming;
    public boolean autoFlight;
    /** Ticks restantes del impulso de cohete. */
    public int fireworkBoostTicks;
    /** Duracion total del cohete activo. */
    public int fireworkBoostTotalTicks;
    /** Multiplicador de velocidad sincronizado. */
    public float syncedSpeedMultiplier;
    public boolean wasSubmerged;
    /** Entradas del jinete (adelante/atras, lateral). */
    public float riderForward;
    public float riderStrafe;
    public double riderFlightThrottle;
    public double lastDivePitchDegrees;
    public int riderDiveBoostHoldTicks;
    /** Ticks restantes del bajon de velocidad por choque. */
    public int smashSlowdownTicks;
    /** Duracion total del bajon actual. */
    public int smashSlowdownTotalTicks;
    /** Ticks restantes sin poder romper bloques. */
    public int smashCooldownTicks;
    public double measuredSpeed;
    public double lastImpactSpeed;
    public int riderTakeoffTicks;
    public int flightGraceTicks;
    /** Ultimo aterrizaje (game time; Long.MIN_VALUE = nunca). */
    public long lastLandingGameTime = Long.MIN_VALUE;
    public int groundedAerialRecoveryTicks;
    /** Modo de vuelo sincronizado (-1 = ninguno). */
    public int syncedFlightMode = -1;
    /** Estado de MountFlightStateEvaluator. */
    public final MountFlightStateEvaluator.State flightModeState = new MountFlightStateEvaluator.State();
    /** Pitch suavizado (rad). */
    public float smoothedPitchRad;
    public Vec3 seatAnchor;
    public long seatAnchorTimestamp;
    public Vec3 passengerSeatAnchor;
    public long passengerSeatAnchorTimestamp;
    public int carriedEntityId;
    public Vec3 carryAnchor;
    public long carryAnchorTimestamp;
    /** Resistencia de embestida (-1 = todavía no inicializada). */
    public double stamina = -1;
    public double maxStamina = 100.0;
    /** Ticks tras soltar el acelerador antes de que empiece la regeneración. */
    public int staminaIdleTicks;
    public int staminaSyncTicks;
    /** Bloqueo de embestida por agotamiento. */
    public boolean staminaExhausted;
    /** Dash corto: ticks de impulso restantes y cooldown. */
    public int dodgeTicks;
    public int dodgeCooldownTicks;
    /** Direccion del dash en coordenadas de mundo horizontales. */
    public double dodgeX;
    public double dodgeZ;
    public int dodgeSpin;
    /** Angulo de spin animado (rad): se suma al roll visual, o al pitch si !dodgeSpinIsRoll. */
    public float dodgeSpinRad;
    public float prevDodgeSpinRad;
    public boolean dodgeSpinIsRoll = true;
    public float accumulatedRoll;

    // Banking and pitch angles (en radianes para rotación visual)
    public float smoothedRoll;
    public float prevSmoothedRoll;
    public float pitchAngleRad;
    public float prevPitchAngleRad;

    // Física de Banking (Alas), en grados
    public float bankAngle;
    public float prevBankAngle;
    public float bankSmoothedYaw;

    // Escala de pack aplicada al roll y pitch visuales.
    public transient float packOverlayScale = 1.0f;
    public transient long packOverlayNanos;

    public boolean staleGravityChecked;

    public final Object busyLock = new Object();

    public transient boolean pendingValidatedMount;

    private MountTakeoff takeoffComponent;

    /**
     * Visuals apply only while mounted, even if flying is still set.
     */
    public boolean flightVisualsActive() {
        return mounted && (flying || takeoff || swimming);
    }

    public float visualRollRadians() {
        return visualRollRadians(1.0f);
    }

    /** Roll del piloto SIN la animacion de dodge spin ni la escala de pack. */
    public float pilotRollRadians(float partial) {
        float bank = Mth.m_14179_(partial, prevBankAngle, bankAngle);
        float roll = Mth.m_14179_(partial, prevSmoothedRoll, smoothedRoll);
        return (float) (Math.toRadians(bank) * DalmeDexConfig.rollDirection())
                + (float) (roll * DalmeDexConfig.barrelRollDirection());
    }

    /**
     * Bank is stored in degrees and converted here; barrel roll and spin are already in radians.
     * The pack scale affects only the bank term.
     */
    public float visualRollRadians(float partial) {
        float bank = Mth.m_14179_(partial, prevBankAngle, bankAngle);
        float roll = Mth.m_14179_(partial, prevSmoothedRoll, smoothedRoll);
        // The spin goes to either roll or pitch, never both; visualPitchRadians takes it when
        // dodgeSpinIsRoll is false.
        float dodgeSpin = dodgeSpinIsRoll ? Mth.m_14179_(partial, prevDodgeSpinRad, dodgeSpinRad) : 0.0f;
        return (float) (Math.toRadians(bank) * DalmeDexConfig.rollDirection() * packOverlayScale)
                + (float) (roll * DalmeDexConfig.barrelRollDirection())
                + dodgeSpin;
    }

    public float visualPitchRadians() {
        return visualPitchRadians(1.0f);
    }

    public float visualPitchRadians(float partial) {
        float pitch = Mth.m_14179_(partial, prevPitchAngleRad, pitchAngleRad);
        float dodgeSpin = dodgeSpinIsRoll ? 0.0f : Mth.m_14179_(partial, prevDodgeSpinRad, dodgeSpinRad);
        return dodgeSpin + (float) (pitch * DalmeDexConfig.pitchDirection() * packOverlayScale);
    }

    /**
     * Created lazily and bound to the first mount passed in. Later calls return that instance
     * whatever mount they pass.
     */
    public MountTakeoff takeoff(Mob mount) {
        if (takeoffComponent == null) {
            takeoffComponent = new MountTakeoff(new HostImpl(mount, this));
        }
        return takeoffComponent;
    }

    /** Tick del barrel roll: acumula el roll con adelante + lateral, lo estabiliza al
     *  volar recto y lo devuelve a 0 al aterrizar. */
    public void tickBarrelRoll(boolean airborneFlying, boolean onGround,
                               boolean landing, float riderForward, float riderStrafe,
                               float rollSpeed, float stabilizeSpeed,
                               float smoothSpeed, float snapThreshold) {
        // Saving prev before any branch keeps the partial-tick interpolation one tick behind.
        prevSmoothedRoll = smoothedRoll;

        // prev is also zeroed so the next frame does not blend from a stale roll.
        if (onGround || !airborneFlying) {
            accumulatedRoll = 0.0f;
            smoothedRoll = 0.0f;
            prevSmoothedRoll = 0.0f;
            return;
        }

        // Al aterrizar el roll vuelve suavemente a 0.
        if (landing) {
            accumulatedRoll = 0.0f;
            smoothedRoll += (accumulatedRoll - smoothedRoll) * smoothSpeed;
            return;
        }

        // Roll builds up only with forward and strafe held together; strafing alone does not roll.
        boolean hasInput = riderForward > 0.1f && Math.abs(riderStrafe) > 0.1f;
        if (hasInput) {
            accumulatedRoll += riderStrafe * rollSpeed;
        } else {
            // Wrapping into [-pi, pi] first makes the decay settle on the nearest level pose
            // instead of unwinding whole turns.
            accumulatedRoll = normalizeRoll(accumulatedRoll);
            smoothedRoll = normalizeRoll(smoothedRoll);
            // Auto-alineamiento hacia 0 sin entrada.
            if (Math.abs(accumulatedRoll) > 0.001f) {
                // stabilizeSpeed acts as a per-tick factor. With 0.9, a roll of 0.5 becomes 0.45,
                // then 0.405, until it drops below snapThreshold.
                accumulatedRoll *= stabilizeSpeed;
                if (Math.abs(accumulatedRoll) < snapThreshold) {
                    accumulatedRoll = 0.0f;
                }
            }
        }

        smoothedRoll += (accumulatedRoll - smoothedRoll) * smoothSpeed;
    }

    private static float normalizeRoll(float angle) {
        // Java's % keeps the sign of the dividend, so the shifts below are needed. Example: 7
        // becomes 0.717, and -4 becomes 2.283.
        float next = angle % ((float) (Math.PI * 2));
        if (next > (float) Math.PI) next -= (float) (Math.PI * 2);
        if (next < -(float) Math.PI) next += (float) (Math.PI * 2);
        return next;
    }

    /** Pitch de vuelo: sigue el angulo del movimiento (limitado a +-1.2 rad); sin vuelo o
     *  con la tecla de subir pulsada vuelve suavemente a 0. */
    public void tickPitch(boolean airborneFlying, boolean ascendKeyHeld, double deltaX, double deltaY, double deltaZ) {
        prevPitchAngleRad = pitchAngleRad;

        if (airborneFlying && !ascendKeyHeld) {
            double horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            float target;
            // Near-zero horizontal speed would make atan2 give steep angles from jitter, so it is
            // treated as level.
            if (horizontal <= 0.02D) {
                target = 0.0f;
            } else {
                // Vertical jitter under 0.01 is ignored. Example: deltaY 0.5 with horizontal 0.5
                // gives atan2 = 0.785 rad.
                double plotY = Math.abs(deltaY) < 0.01D ? 0.0D : deltaY;
                target = (float) Math.atan2(plotY, horizontal);
                target = Mth.m_14036_(target, -1.2f, 1.2f);
            }

            pitchAngleRad = Mth.m_14179_(0.35f, pitchAngleRad, target);
            if (Math.abs(pitchAngleRad) < 0.001f) pitchAngleRad = 0.0f;
            return;
        }

        pitchAngleRad = Mth.m_14179_(0.35f, pitchAngleRad, 0.0f);
        if (Math.abs(pitchAngleRad) < 0.001f) pitchAngleRad = 0.0f;
    }

    /** Banking (giro de alas en Z) segun el cambio de yaw; al chocar se devuelve a 0. */
    public void tickBanking(boolean flying, boolean colliding, float entityYRot, float entityYRotO) {
        prevBankAngle = bankAngle;
        // Zeroing prev too stops a landed mount from interpolating out of its last bank.
        if (!flying) {
            bankSmoothedYaw = 0;
            bankAngle = 0;
            prevBankAngle = 0;
            return;
        }
        if (colliding) {
            bankSmoothedYaw = bankSmoothedYaw * 0.45f;
            bankAngle = Mth.m_14179_(0.55f, bankAngle, 0.0f);
            if (Math.abs(bankAngle) < 0.01f) bankAngle = 0;
            return;
        }
        float rawYawDelta = Mth.m_14177_(entityYRot - entityYRotO);
        // Example: a steady yaw change of 10 gives 3 after the first tick, so targetBank = 3 * 5.5
        // = 16.5 degrees.
        bankSmoothedYaw = bankSmoothedYaw * 0.7f + rawYawDelta * 0.3f;
        float targetBank = Mth.m_14036_(bankSmoothedYaw * 5.5f, -90.0f, 90.0f);
        bankAngle = Mth.m_14179_(0.32f, bankAngle, targetBank);
        if (Math.abs(bankAngle) < 0.01f) bankAngle = 0;
    }

    /**
     * Tick de la resistencia de embestida. Solo drena mientras la montura acelera en el aire;
     * regenera cuando no. Devuelve true si acaba de agotarse (la montura frena) o de
     * recuperarse. El bloqueo se libera al alcanzar recoveryThreshold del maximo.
     */
    public boolean tickStamina(boolean airborne, double maxStamina, double costPerTick,
                               double regenPerTick, int regenDelayTicks, double recoveryThreshold) {
        // The maximum is kept at 1 or more. A negative stamina means uninitialised, so the first
        // tick fills it.
        this.maxStamina = Math.max(1.0, maxStamina);
        if (stamina < 0) stamina = this.maxStamina;
        boolean charging = accelerating && airborne;
        // While exhausted, holding the accelerator does not drain; execution falls through to the
        // regen path.
        if (charging && !staminaExhausted) {
            staminaIdleTicks = 0;
            stamina -= costPerTick;
            // Exhaustion also clears accelerating. staminaIdleTicks is 0 at that point, so the
            // regen delay applies in full.
            if (stamina <= 0) {
                stamina = 0;
                staminaExhausted = true;
                accelerating = false;
                return true;
            }
            return false;
        }
        // The delay counts only ticks without draining; any drain tick restarts it.
        if (staminaIdleTicks < regenDelayTicks) {
            staminaIdleTicks++;
            return false;
        }
        if (stamina < this.maxStamina) {
            stamina = Math.min(this.maxStamina, stamina + regenPerTick);
        }
        // Example: max 100 and threshold 0.5 release the lock at 50 stamina, not when full.
        if (staminaExhausted && stamina >= this.maxStamina * recoveryThreshold) {
            staminaExhausted = false;
            return true;
        }
        return false;
    }

    /** Decrementa los contadores del jinete. */
    public void tickCountdowns() {
        if (riderDiveBoostHoldTicks > 0) riderDiveBoostHoldTicks--;
        if (riderTakeoffTicks > 0) riderTakeoffTicks--;
        if (flightGraceTicks > 0) flightGraceTicks--;
    }

    /** Limpia el estado de vuelo sin tocar mounted. */
    public void resetFlight() {
        pendingGroundJump = false;
        pendingJumpCharge = 0;
        jumpCharge = 0;
        gliding = false;
        climbing = false;
        flying = false;
        takeoff = false;
        hovering = false;
        landing = false;
        goingUp = false;
        goingDown = false;
        accelerating = false;
        swimming = false;
        riderForward = 0;
        riderStrafe = 0;
        riderFlightThrottle = 0.0;
        lastDivePitchDegrees = 0;
        riderDiveBoostHoldTicks = 0;
        smashSlowdownTicks = 0;
        smashSlowdownTotalTicks = 0;
        smashCooldownTicks = 0;
        measuredSpeed = 0;
        lastImpactSpeed = 0;
        riderTakeoffTicks = 0;
        flightGraceTicks = 0;
        staminaIdleTicks = 0;
        groundedAerialRecoveryTicks = 0;
        syncedFlightMode = -1;
        MountFlightStateEvaluator.reset(flightModeState);
        smoothedPitchRad = 0;
        seatAnchor = null;
        carryAnchor = null;
        passengerSeatAnchor = null;
        dodgeTicks = 0;
        dodgeCooldownTicks = 0;
        dodgeX = 0;
        dodgeZ = 0;
        dodgeSpin = 0;
        dodgeSpinRad = 0;
        prevDodgeSpinRad = 0;
        // The component exists only after takeoff() has been called once.
        if (takeoffComponent != null) {
            takeoffComponent.clear();
        }
    }

    /**
     * Bridges MountTakeoff to one mount and its FlightData; flag setters write the data fields
     * directly.
     */
    private static final class HostImpl implements MountTakeoff.Host {
        private final Mob mount;
        private final FlightData data;

        HostImpl(Mob mount, FlightData data) {
            this.mount = mount;
            this.data = data;
        }

        @Override public Level level() { return mount.m_9236_(); }
        @Override public boolean isFlying() { return data.flying; }
        /**
         * The flying flag and the mount's m_20242_ state are always set together.
         */
        @Override public void setFlying(boolean value) {
            data.flying = value;
            if (value) {
                mount.m_20242_(true);
            } else {
                mount.m_20242_(false);
            }
        }
        @Override public void setTakeoff(boolean value) { data.takeoff = value; }
        @Override public void setHovering(boolean value) { data.hovering = value; }
        @Override public void setLanding(boolean value) { data.landing = value; }
        @Override public Vec3 getDeltaMovement() { return mount.m_20184_(); }
        @Override public void setDeltaMovement(Vec3 vec3) { mount.m_20256_(vec3); }
        @Override public void markImpulse() { mount.f_19812_ = true; }
        /**
         * A fixed 3-tick lift delay for every mount.
         */
        @Override public int getTakeoffLiftDelayTicks() { return 3; }
    }
}
