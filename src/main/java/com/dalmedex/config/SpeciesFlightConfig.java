package com.dalmedex.config;

import com.dalmedex.flight.MountFlightSettings;

import java.util.ArrayList;
import java.util.List;

/** Anchor keys, offsets and tunables for one Pokémon species. */
public class SpeciesFlightConfig {

    /** Whether this species can act as a flying mount at all. */
    public boolean canFly = true;

    /** Número máximo de jinetes. 1 = solo el jinete principal. */
    public int maxRiders = 1;

    /** Cadena ordenada de nombres de bone para el asiento del jinete principal. */
    public List<String> seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "seat_1", "torso", "body", "middle"));

    /**
     * Cadena ordenada de nombres de bone para el asiento del segundo pasajero (mismo
     * esquema que {@link #seatAnchorChain}).
     */
    public List<String> passengerSeatAnchorChain = new ArrayList<>(
            java.util.List.of("locator_seat_2", "seat_2", "torso", "body", "middle"));

    /** Whether to use bone locators when resolving the seat anchor. */
    public boolean useBoneAnchor = true;

    /** Vertical offset of the roll pivot above the seat anchor. */
    public double rollPivotY = 0.0;

    /* ---------- Rider mount point / seat offset ---------- */

    public double seatOffsetX = 0.0;
    public double seatOffsetY = 0.35;
    public double seatOffsetZ = 0.0;

    /** Per-species multiplier applied to the seat offset. */
    public double seatOffsetScaling = 1.0;

    /** Additional seat offsets [x, y, z] for multi-passenger mounts (index 0 = first extra seat). */
    public List<double[]> extraSeatOffsets = new ArrayList<>();

    /** Offset aplicado al segundo pasajero. */
    public double passengerSeatOffsetX = 0.0;
    public double passengerSeatOffsetY = 0.35;
    public double passengerSeatOffsetZ = 0.0;

    /* ---------- Flight dynamics ---------- */

    public double baseSpeed = 0.468;     // forward cruise pace
    /**
     * For FLY mounts, the FAST/SLOW templates multiply baseSpeed and sprintSpeed by 1.12 or 0.85.
     * FAST also sets staminaBase to 100.
     */
    public double sprintSpeed = 0.748;   // forward sprint pace
    /**
     * The SLOW template for FLY mounts replaces this with 0.12.
     */
    public double flightAcceleration = 0.18;
    public double diveSpeedMultiplier = 1.8;
    public double diveAcceleration = 0.12;
    public double strafePower = 0.16;
    public double noInputDrag = 0.02;
    public double ascendThrust = 0.4;
    public double descendThrust = 0.27;
    public double verticalSpeedLimit = 0.29;
    /** Tope de velocidad de descenso. */
    public double descendSpeedLimit = 0.38;
    public double takeoffBoost = 0.4;

    /** Velocidades de marcha y salto en tierra. */
    public double groundWalkSpeed = 0.14;
    /**
     * Table-created configs get 0.20/0.45 (0.24/0.58 with FAST, 0.16/0.33 with SLOW) instead of
     * 0.14/0.24. adoptLandFix resets to 0.20/0.45 only when run is not above walk.
     */
    public double groundRunSpeed = 0.24;
    public double groundJumpPower = 0.42;

    /* ---------- Stamina ---------- */

    public double staminaBase = 80.0;
    public double staminaPerLevel = 3.0;
    public double staminaDrainPerTick = 1.0;
    public double staminaRegenPerTick = 0.7;
    public int staminaRegenDelayTicks = 20;
    public double staminaRecoveryThreshold = 0.25;

    /** Influencia del stat de velocidad de la especie. */
    public double speedStatReference = 60.0;
    public double speedStatInfluence = 0.8;
    public double speedStatMinMultiplier = 0.55;
    public double speedStatMaxMultiplier = 2.4;

    /* ---------- Barrel roll ---------- */

    public boolean barrelRollEnabled = true;
    public double barrelRollInputSpeed = 0.275;
    public double barrelRollAutoAlignDecay = 0.88;
    public double barrelRollSmoothing = 0.14;

    /* ---------- Surf / dive ---------- */

    public boolean canSurf = false;
    /**
     * Like canSurf above, this is overwritten by normalize, from DIVE in the profile. While
     * abilities is null, a true value makes the legacy derivation add WATER, SWIM and DIVE.
     */
    public boolean canDive = false;
    public double swimSpeed = 0.12;
    /**
     * swimSpeed and diveSpeed are multiplied by 1.35 (FAST) or 0.80 (SLOW) when templates run.
     */
    public double diveSpeed = 0.16;
    public double diveVerticalSpeed = 0.1;
    public double swimSprintMultiplier = 1.6;
    public double surfWaterlineOffset = 0.0;
    public double waterDragMultiplier = 3.0;
    public double waterAccelerationMultiplier = 0.7;

    /* ---------- Wing trails ---------- */

    /** Cadena ordenada de nombres de bone para el ala izquierda. */
    public List<String> wingBoneChainLeft = new ArrayList<>(List.of(
            "wing_left", "leftwing", "wingleft", "wing_l", "left_wing"));

    /** Cadena ordenada de nombres de bone para el ala derecha. */
    public List<String> wingBoneChainRight = new ArrayList<>(List.of(
            "wing_right", "rightwing", "wingright", "wing_r", "right_wing"));

    public double wingTrailSpread = 0.5;
    public double wingTrailHeight = 0.55;
    public boolean wingTrailEnabled = true;

    public double wingTrailFollowSmoothing = 0.0;

    /** Si está activo, el trail sale de la cola en vez de las alas. */
    public boolean wingTrailSingleFromTail = false;
    /** Cadena de nombres de bone de la cola. */
    public List<String> tailBoneChain = new ArrayList<>(java.util.List.of("tail", "tail1", "tail_base", "tailbase", "cola"));

    /* ---------- Misc ---------- */

    public boolean piggyback = true;
    public boolean autoPosture = false;
    public boolean winged = true;
    public String soundFly = "";
    public String soundSprint = "";
    public String soundCall = "";

    public double flightSoundVolume = 1.0;
    public double flightSoundPitch = 1.0;

    /* ---------- Riendas / lean ---------- */

    /** Whether this species shows the visible reins. */
    public boolean reinsEnabled = true;

    /** Cadena ordenada de nombres de bone para anclar las riendas. */
    public List<String> reinAnchorChain = new ArrayList<>(List.of("head", "neck", "cabeza", "cuello", "jaw", "mouth"));

    public double reinOffsetX = 0.0;
    public double reinOffsetY = 0.0;
    public double reinOffsetZ = 0.0;

    /** Rider lean toward the turn, in degrees. */
    public double riderSpeedLeanDegrees = 35.0;

    public double riderLeanSpeedFloor = 0.35;

    /** Roll-smoothing rates of the rider lean. */
    public double riderLeanInSpeed = 0.22;
    public double riderLeanOutSpeed = 0.45;

    public double riderHeadLevel = 0.7;

    /* ---------- Pack-ride lean ---------- */

    public double piggybackLeanDegrees = 30.0;

    /* ---------- Cargo (carry other Pokémon on the back) ---------- */

    /** Whether this species can carry other Pokémon. */
    public boolean canCarryOthers = false;

    /** Ordered chain of bone names used to anchor cargo. */
    public List<String> carryAnchorChain = new ArrayList<>(List.of("toe", "toe_left", "foot", "foot_left", "leg", "leg_left", "body"));

    /** Cargo offset x/y/z. */
    public double carryOffsetX = 0.0;
    public double carryOffsetY = -0.6;
    public double carryOffsetZ = 0.0;

    /** How far to scan for a Pokémon to pick up. */
    public double carryRange = 6.0;

    /** Widest cargo hitbox the species can carry. */
    public double carryMaxWidth = 1.6;

    /* ---------- Bone-follow de asientos ---------- */

    /** Sigue la rotación del bone del asiento cada frame. */
    public boolean seatFollowBoneRotation = true;
    /** Factor aplicado a la rotación del bone. */
    public double seatBoneRotationFactor = 1.0;
    /** Tope de la rotación seguida, en grados. */
    public double seatBoneRotationMaxDegrees = 35.0;

    /* ---------- Pack-ride ---------- */

    /** Escala visual propia del montador durante el pack-ride. */
    public double packRideOwnVisualScale = 0.4;

    /* ---------- Takeoff/landing ---------- */

    /** Cosmetic effects on takeoff and landing. */
    public boolean takeoffLandingEffects = true;

    public int landingCooldownTicks = 10;

    public int takeoffSequenceTicks = 20;
    public double takeoffMinUpwardVelocity = 0.4;

    /* ---------- Habilidades + entornos (poblado por MountProfile.normalize) ----------
       null en configs antiguas: se derivan de los campos legacy. */

    public List<String> environments = null;
    /**
     * Null here makes MountProfile derive both lists from canFly/canSurf/canDive. Because canFly
     * defaults to true, such a config comes out as a flyer with AIR and FLY.
     */
    public java.util.List<String> abilities = null;

    /**
     * Lista libre de traits de tunning. {@code FAST}/{@code SLOW} ajustan velocidades;
     * {@code STABLE} apaga el barrel roll y reduce la inclinación del jinete
     * (ver {@link MountClassificationTable#applyTemplates}).
     */
    public List<String> traits = new ArrayList<>();

    /**
     * Override manual de la clase de tamaño: "" = medida, o uno de
     * TINY/SMALL/MEDIUM/LARGE/HUGE.
     */
    public String sizeClassOverride = "";

    /** Exime esta especie del gate de tamaño. */
    public boolean sizeGateExempt = false;

    /** La montura requiere silla. */
    public boolean requiresSaddle = false;

    /** Procedencia de la config (p. ej. "table"). */
    public String origin = "";

    /* ---------- Tunables de capacidades ---------- */

    /** HIGH_JUMP: potencia del super-salto. */
    public double highJumpPower = 0.75;
    /** HIGH_JUMP: ticks de carga. */
    public int highJumpChargeTicks = 20;

    /** GLIDE: caída máxima durante el planeo. */
    public double glideFallSpeed = 0.08;
    /** GLIDE: velocidad de avance. */
    public double glideForwardSpeed = 0.3;

    /** CLIMB: velocidad de ascenso. */
    public double climbSpeed = 0.20;

    /** LAVA_WALK: velocidad del paso sobre lava. */
    public double lavaWalkSpeed = 0.12;

    public double strandedSpeedFactor = 0.3;

    /** Perfil cacheado (ver {@link MountProfile}). */
    public transient MountProfile profileCache;

    /**
     * profileCache is transient, so Gson neither writes nor reads it. A loaded config starts with
     * it null, and this call builds it on first use.
     */
    public MountProfile profile() { return MountProfile.of(this); }

    /**
     * The arguments are positional doubles, so their order must match the MountFlightSettings
     * constructor. A swapped pair still compiles.
     */
    public MountFlightSettings toSettings() {
        return new MountFlightSettings(
                this.baseSpeed, this.sprintSpeed, this.flightAcceleration,
                this.diveSpeedMultiplier, this.diveAcceleration, this.strafePower,
                this.noInputDrag, this.ascendThrust, this.descendThrust,
                this.verticalSpeedLimit, this.descendSpeedLimit, this.takeoffBoost
        );
    }
}
