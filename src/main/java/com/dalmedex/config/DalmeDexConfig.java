/*
 * Keeps the mod's settings from dalmedex.json in one static Root object and hands each setting out
 * through a static getter, most of which clamp the stored value into a usable range. load() must
 * run first: it copies cobbleflight.json into place when dalmedex.json is absent, parses the file
 * with Gson, builds the built-in species presets, merges them in, repairs seat offsets, runs
 * migrations chosen by configVersion, and rewrites the file only when something changed. Until
 * load() runs, every getter reads a plain new Root whose species map is empty. putAndSave() and
 * saveNow() write the whole root back with the same Gson instance that gson() exposes.
 */
package com.dalmedex.config;

import com.google.gson.annotations.SerializedName;
import com.dalmedex.profile.ProfileResolver;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * All state lives in the static root field and the DEFAULTS instance; every getter reads root at
 * call time, so a later load() takes effect on the next call without any caller holding stale
 * values.
 */
public final class DalmeDexConfig {
    /** Campos de DalmeDex serializados en dalmedex.json. */
    public static class Root {
        /**
         * Gson builds Root through its no-argument constructor, so any key missing from
         * dalmedex.json keeps the initializer shown here, while a key that is present replaces it.
         */
        public boolean allowAnyNativeFlyer = false;
        public boolean autoDetectWaterAbilities = true;
        public boolean blockMountWhenBusy = true;
        public double mountedMouseSmoothing = 0.35;
        public boolean speedLinesEnabled = true;
        public double speedLinesOpacity = 0.75;
        public double cameraRollFactor = 1.0;
        public double firstPersonCameraTolerance = 1.0;
        public boolean debugCameraRoll = false;
        public boolean fireworkBoostEnabled = true;
        /**
         * Strength is floored at 1.0 and ticks at 1 by their getters, so a file value of 0.5
         * strength reads as 1.0 and 0 ticks reads as 1.
         */
        public double fireworkBoostStrength = 2.2;
        public int fireworkBoostTicks = 40;
        public double fireworkBoostFov = 0.28;
        public double fireworkBoostShake = 1.1;
        public boolean ramAttackEnabled = true;
        public double ramMinDiveIntensity = 0.4;
        /**
         * ramDamageMin and ramDamageMax are read as a pair: the minimum is floored at 0 and the
         * maximum is raised to at least that minimum, so min 4 with max 2 reads as 4 and 4.
         */
        public double ramDamageMin = 4.0;
        public double ramDamageMax = 10.0;
        public double ramKnockback = 1.3;
        public int ramHitCooldownTicks = 20;
        public boolean landingStompEnabled = true;
        public double landingStompMinAngleDegrees = 65.0;
        public double landingStompDamageMin = 3.0;
        public double landingStompDamageMax = 8.0;
        public double landingStompKnockback = 1.1;
        public double landingStompRadius = 3.5;
        public boolean stompElementalEnabled = true;
        public double stompElementalDamageBase = 4.0;
        public boolean stompFireBlocksEnabled = true;
        public double stompBurnSeconds = 5.0;
        public double stompPoisonCloudSeconds = 8.0;
        public double stompBlindnessSeconds = 6.0;
        public double stompWindLaunchStrength = 1.2;
        public int stompLightningCount = 3;
        /**
         * The influence and reference values are returned as stored; only the min and max
         * multipliers below are checked, paired the same way as the ram damage bounds.
         */
        public double impactStatInfluence = 1.0;
        public double impactLevelReference = 50.0;
        public double impactSpecialAttackReference = 100.0;
        public double impactStatMinMultiplier = 0.4;
        public double impactStatMaxMultiplier = 3.0;
        public double impactSpeedInfluence = 1.0;
        public double impactSpeedReference = 0.7;
        public double impactSpeedMinMultiplier = 0.3;
        public double impactSpeedMaxMultiplier = 2.0;
        /**
         * Besides this default, load() forces it back to false once when it migrates a file whose
         * configVersion is below 14.
         */
        public boolean blockSmashEnabled = false;
        public double blockSmashMinWidth = 1.2;
        public double blockSmashMinSpeed = 0.62;
        public boolean blockSmashRequireSprint = true;
        public double blockSmashMaxDownAngleDegrees = 30.0;
        public int blockSmashCooldownTicks = 30;
        public double blockSmashRadius = 1.8;
        public double blockSmashMaxHardness = 3.0;
        public int blockSmashSlowdownTicks = 12;
        public double blockSmashSlowdownFactor = 0.45;
        public boolean blockSmashProtectBlockEntities = true;
        public boolean blockSmashDropItems = true;
        public boolean tpFlyEnabled = true;
        public double cruiseSpeedMultiplier = 2.5;
        public double cruiseAcceleration = 0.06;
        public double cruiseAltitude = 180.0;
        public double altitudeClearance = 24.0;
        public double ascendSpeed = 1.4;
        public double descentDistance = 48.0;
        public double cruisePitchDegrees = 25.0;
        public int terrainSampleStep = 16;
        public boolean autoFlyEnabled = true;
        public double autoFlyClimbAngleDegrees = 30.0;
        public double autoFlyBrakeDecel = 0.022;
        public double autoFlyAccel = 0.035;
        public double autoFlyLiftoffHeight = 4.0;
        public boolean xaeroMapIntegration = true;
        public double cinematicCameraDistance = 10.0;
        /**
         * load() forces this to false once when it migrates a file whose configVersion is below
         * 11.
         */
        public boolean reinsEnabled = false;
        /**
         * Six hex digits RRGGBB, with or without a '#'; parseColor turns any other string into the
         * fallback colour.
         */
        public String reinsColor = "4A3122";
        public double reinsWidth = 0.035;
        public double reinsSag = 0.18;
        public double reinsArmMotion = 1.0;
        public double sprintZoomStrength = 0.12;
        public double rollDirection = 1.0;
        public double barrelRollDirection = -1.0;
        public double pitchDirection = 1.0;
        /**
         * Matched against the PackRideMode names after trimming and upper-casing, so " pack_only "
         * selects PACK_ONLY and any unknown word reads as AUTO.
         */
        public String packRideAnimations = "AUTO";
        public boolean groundTurnEnabled = true;
        public double groundTurnRate = 120.0;
        public double groundTurnResponse = 0.18;
        /**
         * Both rotate-mode strings reach callers unchanged; only null is replaced by the default
         * shown here.
         */
        public String leawindRotateModeA = "CAMERA_CROSSHAIR";
        public String leawindRotateModeB = "INTEREST_POINT";
        /** Migration marker for one-time adoption of new preset fields into old configs. */
        public int configVersion = 0;
        /**
         * load() resets this to false on every configVersion change, so a true value survives only
         * while the file's version already equals CONFIG_VERSION.
         */
        public boolean dodgeEnabled = false;
        public double dodgeImpulse = 0.78;
        public int dodgeDurationTicks = 30;
        public int dodgeCooldownTicks = 30;
        public boolean wingTrailEnabled = true;
        public String wingTrailColor = "9FE8FF";
        public double wingTrailWidth = 0.22;
        public double wingTrailAlpha = 0.8;
        public int wingTrailLength = 22;
        public int wingTrailSmoothing = 5;
        public boolean wingTrailOnlyWhenSprinting = false;
        public double wingTrailMinSpeed = 0.62;
        public double wingTrailFadeInRange = 0.25;
        public boolean underwaterVisionEnabled = true;
        public double underwaterVisionDistance = 96.0;
        /**
         * Gson reads either catchMeEnabled or pickupEnabled, but save() always writes
         * catchMeEnabled; the other pickup fields with two names below behave the same way.
         */
        @SerializedName(value = "catchMeEnabled", alternate = {"pickupEnabled"})
        public boolean pickupEnabled = true;
        public boolean catchMeSummonFromParty = true;
        public boolean catchMeRescueEnabled = true;
        public int catchMeApproachTicks = 40;
        public boolean catchMeAllowRideSwitch = true;
        @SerializedName(value = "catchMeSpawnDistance", alternate = {"pickupSpawnDistance"})
        public double pickupSpawnDistance = 18.0;
        @SerializedName(value = "catchMeTimeoutTicks", alternate = {"pickupTimeoutTicks"})
        public int pickupTimeoutTicks = 140;
        @SerializedName(value = "catchMeContactDistance", alternate = {"pickupContactDistance"})
        public double pickupContactDistance = 2.6;
        @SerializedName(value = "catchMeSpeedMultiplier", alternate = {"pickupSpeedMultiplier"})
        public double pickupSpeedMultiplier = 1.35;
        @SerializedName(value = "catchMeAutoMountOnFall", alternate = {"pickupAutoMountOnFall"})
        public boolean pickupAutoMountOnFall = true;
        /** Predicted fall damage (half hearts) a fall must exceed to auto-mount. */
        @SerializedName("catchMeAutoMountMinFallDamage")
        public double pickupAutoMountMinFallDamage = 2.0;
        public boolean sunriderEnabled = true;
        public boolean sunriderEffectsRequireMounted = true;
        public int sunriderEffectDurationTicks = 120;
        /**
         * The getter clamps this to 1..16, so the default already sits at the top of the range.
         */
        public int sunriderRosterSize = 16;
        public boolean sunriderAllowPcSummon = true;
        public int sunriderPcRecallDelayTicks = 200;
        public boolean glideWhooshEnabled = true;
        public double glideWhooshVolume = 0.7;
        public boolean saddleEnabled = true;
        public boolean saddleRightClickMount = true;
        public boolean saddleRequiredForAll = false;
        public boolean sizeGateEnabled = true;
        /**
         * The getter clamps this to 0..4, the span of the game's operator permission levels.
         */
        public int profileOpLevel = 2;
        /**
         * Keys are matched by forSpecies() in lower case. The initial LinkedHashMap keeps presets
         * in the order buildPresetSpecies() puts them, which is the order they are written to
         * disk.
         */
        public java.util.Map<String, SpeciesFlightConfig> species = new java.util.LinkedHashMap<>();
    }

    /**
     * One logger for the whole class, named after the mod rather than the class.
     */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("DalmeDex");
    /**
     * Pretty printing writes one field per line; serializeNulls is not enabled, so a null field is
     * left out of the file rather than written as null.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder()
            .setPrettyPrinting()
            .create();
    /**
     * Replaced wholesale by each load(), never mutated in place by it.
     */
    private static Root root = new Root();

    /**
     * Returns the live object, not a copy: changes to its fields show up at once in every getter
     * but reach disk only at the next save, and a reference kept across load() points at the
     * discarded object.
     */
    public static Root root() {
        return root;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic arguments of Map<String,
     * SpeciesFlightConfig>, which erasure would drop from a plain Map.class.
     */
    private static final java.lang.reflect.Type MAP_TYPE =
            new com.google.gson.reflect.TypeToken<java.util.Map<String, SpeciesFlightConfig>>() {}.getType();
    /**
     * Shared fallback handed out by effective() and by forSpeciesOrCreate(null); sanitize() runs
     * MountProfile.normalize on it each time it runs.
     */
    private static final SpeciesFlightConfig DEFAULTS = new SpeciesFlightConfig();
    /** Current config format version; older configs are migrated once on load. */
    private static final int CONFIG_VERSION = 16;

    /**
     * Each call rebuilds root from scratch, so edits made through root() or forSpeciesOrCreate()
     * that were never saved are lost on reload.
     */
    public static void load() {
        // The file sits in the game's config directory as given by FMLPaths.CONFIGDIR.
        Path path = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("dalmedex.json");
        // Migración suave: si existe el archivo con el nombre heredado, lo copiamos.
        if (!Files.exists(path)) {
            // cobbleflight.json is consulted only while dalmedex.json is missing, so once
            // dalmedex.json exists the other file is ignored.
            Path legacy = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve("cobbleflight.json");
            if (Files.exists(legacy)) {
                try {
                    // Only attempted while dalmedex.json is absent, so an existing file is never
                    // replaced. A failed copy is logged and loading goes on as if there were no
                    // file.
                    Files.copy(legacy, path);
                    LOGGER.info("Config heredada de cobbleflight.json -> dalmedex.json");
                } catch (Exception legacyConfigError) {
                    LOGGER.error("No se pudo heredar cobbleflight.json", legacyConfigError);
                }
            }
        }
        // Stays null when the file is absent, when opening or parsing throws, or when Gson yields
        // null, as it does for an empty file; all of these take the defaults branch below.
        Root loaded = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                loaded = GSON.fromJson(reader, Root.class);
            } catch (Exception e) {
                LOGGER.error("Error leyendo dalmedex.json, usando defaults", e);
            }
        }
        // Presets are built on a fresh Root and kept in presets before root is swapped for the
        // parsed file, so the version checks below can compare file entries against built-in
        // values.
        root = new Root();
        buildPresetSpecies();
        java.util.Map<String, SpeciesFlightConfig> presets = root.species;
        if (loaded != null) {
            // From here the parsed object is the live root; settings the file lacked already hold
            // Root's initializers.
            root = loaded;
            // A missing species key keeps the initializer, but an explicit null in the file would
            // make the loops below throw, so it becomes an empty map.
            if (root.species == null) root.species = new java.util.LinkedHashMap<>();
            // Configs older than v15 gain classification metadata and an origin tag per species.
            if (root.configVersion < 15) {
                // Runs before presets are merged, so it touches only entries present in the file;
                // presets added further down are already tagged by buildPresetSpecies().
                for (java.util.Map.Entry<String, SpeciesFlightConfig> e : root.species.entrySet()) {
                    SpeciesFlightConfig c = e.getValue();
                    if (c == null) continue;
                    MountClassificationTable.adoptAdditive(e.getKey(), c);
                    // Every file entry is marked exempt, user-made ones included.
                    c.sizeGateExempt = true;
                    if (c.origin == null || c.origin.isEmpty()) {
                        // An entry keyed "pidgeot" with no origin becomes "preset" because that
                        // key is in presets; a key with no built-in counterpart becomes "user". An
                        // origin already set in the file is kept.
                        c.origin = presets.containsKey(e.getKey()) ? "preset" : "user";
                    }
                }
            }
            // Presets missing from the file are added.
            int added = 0;
            for (java.util.Map.Entry<String, SpeciesFlightConfig> e
                    : presets.entrySet()) {
                if (!root.species.containsKey(e.getKey())) {
                    // The preset object itself is stored, so presets and root.species share it
                    // afterwards; added feeds the log line and forces a save.
                    root.species.put(e.getKey(), e.getValue());
                    added++;
                }
            }
            // Sanitizing the merged map clamps seat offsets on file entries and newly added
            // presets alike, before any migration reads them.
            sanitize();
            // previousVersion must be read before configVersion is overwritten below. After that
            // the old version is gone and none of these migrations would run again.
            int previousVersion = root.configVersion;
            // Any mismatch counts, including a version higher than CONFIG_VERSION; such a file is
            // still migrated and then written back as version 16.
            boolean formatChanged = previousVersion != CONFIG_VERSION;
            if (formatChanged) {
                // For a file at version 10, only the winged and riderLeanSpeedFloor copies run,
                // since 10 is below 12 and 13 but not below 9 or 10.
                adoptNewPresetFields(presets, previousVersion);
                root.dodgeEnabled = false;
                if (previousVersion < 11) root.reinsEnabled = false;
                if (previousVersion < 14) root.blockSmashEnabled = false;
                // The 2.0 backup is copied from the file on disk before save() below rewrites it,
                // so it holds the content as it was before this load.
                if (previousVersion < 16) migrateTo2_0(path);
            }
            root.configVersion = CONFIG_VERSION;
            LOGGER.info("DalmeDex config cargada: {} especies ({} anadidas del preset)", root.species.size(), added);
            // An unchanged file is left as it is; a save follows only when presets were added or
            // the version moved.
            if (added > 0 || formatChanged) save(path);
        } else {
            // Missing or unreadable file: keep a copy of an unreadable one, then write defaults.
            preserveUnreadable(path);
            // root here is still the fresh Root filled by buildPresetSpecies(), so the defaults
            // written out include every preset and table entry.
            root.configVersion = CONFIG_VERSION;
            sanitize();
            // preserveUnreadable runs before this write, so an unreadable file is copied aside
            // before being overwritten.
            save(path);
        }

    }

    /** Copia el dalmedex.json ilegible a un .bak con marca de tiempo. */
    private static void preserveUnreadable(Path path) {
        try {
            // Missing or zero-length files get no backup, so an empty dalmedex.json is simply
            // overwritten with defaults. The millisecond timestamp keeps repeated failures from
            // reusing one name. Files.copy without options fails if the target exists; that
            // IOException is caught and logged.
            if (!Files.exists(path) || Files.size(path) == 0L) return;
            Path copy = path.resolveSibling("dalmedex.json.unreadable-" + System.currentTimeMillis() + ".bak");
            Files.copy(path, copy);
            LOGGER.warn("dalmedex.json ilegible: copia guardada en {} antes de usar defaults", copy.getFileName());
        } catch (IOException copyError) {
            LOGGER.error("No se pudo apartar el dalmedex.json ilegible", copyError);
        }
    }

    /** Copies preset fields introduced after version {@code from} into the matching existing entries. */
    private static void adoptNewPresetFields(Map<String, SpeciesFlightConfig> presets, int from) {
        // Only entries whose key also exists in presets are changed; user-only species and null
        // entries keep every value, and all other fields of a preset-backed entry stay as the file
        // had them.
        for (Map.Entry<String, SpeciesFlightConfig> e : root.species.entrySet()) {
            SpeciesFlightConfig preset = presets.get(e.getKey());
            SpeciesFlightConfig current = e.getValue();
            if (preset == null || current == null) continue;
            // The checks are independent rather than else-if: a file at version 5 passes every
            // threshold and receives all five groups of copied fields.
            if (from < 6) {
                current.riderSpeedLeanDegrees = preset.riderSpeedLeanDegrees;
                current.riderHeadLevel = preset.riderHeadLevel;
                current.riderLeanInSpeed = preset.riderLeanInSpeed;
                current.riderLeanOutSpeed = preset.riderLeanOutSpeed;
                current.riderLeanSpeedFloor = preset.riderLeanSpeedFloor;
            }
            if (from < 13) {
                current.riderLeanSpeedFloor = preset.riderLeanSpeedFloor;
            }
            if (from < 9) {
                current.wingTrailSingleFromTail = preset.wingTrailSingleFromTail;
            }
            if (from < 12) {
                current.winged = preset.winged;
            }
            if (from < 10) {
                current.autoPosture = preset.autoPosture;
                current.seatFollowBoneRotation = preset.seatFollowBoneRotation;
            }
        }
    }

    /**
     * Returned as stored; see the reset that load() applies on every version change.
     */
    public static boolean dodgeEnabled() {
        return root.dodgeEnabled;
    }

    public static double dodgeImpulse() {
        return root.dodgeImpulse;
    }

    /**
     * Floored at 1, so a duration of 0 or less in the file reads as one tick.
     */
    public static int dodgeDurationTicks() {
        return Math.max(1, root.dodgeDurationTicks);
    }

    /**
     * Floored at 0, so a negative cooldown reads as none.
     */
    public static int dodgeCooldownTicks() {
        return Math.max(0, root.dodgeCooldownTicks);
    }

    /** Fills root.species with the built-in presets plus the classification table entries. */
    private static void buildPresetSpecies() {
        // Each preset comes from tuned(), so every entry is a separate object and later migrations
        // that change one species never affect another.
        root.species.put("pidgeot", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.544;
            c.sprintSpeed = 0.867;
            c.ascendThrust = 0.48;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.34;
            c.descendSpeedLimit = 0.44;
            c.takeoffBoost = 0.48;
            c.seatOffsetY = 0.27;
            c.seatOffsetZ = 0.25;
            c.piggybackLeanDegrees = 50.2;
        }));
        root.species.put("fearow", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.527;
            c.sprintSpeed = 0.833;
            c.ascendThrust = 0.46;
            c.descendThrust = 0.29;
            c.verticalSpeedLimit = 0.33;
            c.descendSpeedLimit = 0.43;
            c.takeoffBoost = 0.46;
            c.seatOffsetY = 0.16;
            c.piggyback = true;
            c.autoPosture = true;
            c.seatFollowBoneRotation = true;
            c.piggybackLeanDegrees = 57.0;
            c.riderLeanOutSpeed = 0.47;
        }));
        root.species.put("staraptor", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.535;
            c.sprintSpeed = 0.85;
            c.ascendThrust = 0.5;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.35;
            c.descendSpeedLimit = 0.45;
            c.takeoffBoost = 0.5;
            c.seatOffsetY = 0.22;
        }));
        root.species.put("talonflame", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.595;
            c.sprintSpeed = 0.977;
            c.flightAcceleration = 0.22;
            c.ascendThrust = 0.52;
            c.descendThrust = 0.32;
            c.verticalSpeedLimit = 0.36;
            c.descendSpeedLimit = 0.46;
            c.takeoffBoost = 0.52;
            c.seatOffsetY = 0.18;
        }));
        root.species.put("crobat", tuned(c -> {
            c.baseSpeed = 0.612;
            c.sprintSpeed = 0.952;
            c.strafePower = 0.24;
            c.flightAcceleration = 0.24;
            c.ascendThrust = 0.54;
            c.descendThrust = 0.33;
            c.verticalSpeedLimit = 0.38;
            c.descendSpeedLimit = 0.48;
            c.takeoffBoost = 0.54;
            c.seatOffsetY = 0.1;
        }));
        root.species.put("skarmory", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.425;
            c.sprintSpeed = 0.697;
            c.staminaBase = 120.0;
            c.ascendThrust = 0.42;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.28;
            c.descendSpeedLimit = 0.42;
            c.takeoffBoost = 0.42;
            c.seatOffsetY = -0.54;
            c.seatOffsetZ = 0.48;
            c.piggyback = true;
        }));
        root.species.put("pelipper", tuned(c -> {
            c.baseSpeed = 0.442;
            c.sprintSpeed = 0.714;
            c.ascendThrust = 0.44;
            c.descendThrust = 0.28;
            c.verticalSpeedLimit = 0.3;
            c.descendSpeedLimit = 0.4;
            c.takeoffBoost = 0.44;
            c.seatOffsetY = 0.29;
            c.seatOffsetZ = 0.22;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.15;
            c.diveSpeed = 0.19;
            c.diveVerticalSpeed = 0.1;
        }));
        root.species.put("gliscor", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.493;
            c.sprintSpeed = 0.782;
            c.noInputDrag = 0.012;
            c.flightAcceleration = 0.14;
            c.ascendThrust = 0.4;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.29;
            c.descendSpeedLimit = 0.44;
            c.takeoffBoost = 0.4;
            c.seatOffsetY = 0.12;
        }));
        root.species.put("aerodactyl", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.561;
            c.sprintSpeed = 0.918;
            c.diveSpeedMultiplier = 2.1;
            c.ascendThrust = 0.5;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.35;
            c.descendSpeedLimit = 0.33;
            c.takeoffBoost = 0.5;
            c.useBoneAnchor = true;
            c.rollPivotY = 0.0;
            c.seatOffsetX = 0.0;
            c.seatOffsetY = 0.05;
            c.seatOffsetZ = 0.01;
            // Built as an ArrayList because insertAfter() needs a mutable list: migrateTo2_0 turns
            // this chain into locator_seat_1, seat_1, torso, body, middle, whereas a bare List.of
            // would throw and be left unchanged.
            c.seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "torso", "body", "middle"));
            c.piggyback = true;
            c.autoPosture = true;
            c.seatFollowBoneRotation = true;
            c.piggybackLeanDegrees = 64.9;
            c.riderHeadLevel = 0.55;
            c.riderLeanOutSpeed = 0.7;
            c.carryOffsetY = -0.62;
        }));
        root.species.put("yanmega", tuned(c -> {
            c.baseSpeed = 0.51;
            c.sprintSpeed = 0.816;
            c.strafePower = 0.26;
            c.flightAcceleration = 0.26;
            c.staminaBase = 60.0;
            c.ascendThrust = 0.52;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.36;
            c.descendSpeedLimit = 0.44;
            c.takeoffBoost = 0.52;
            c.seatOffsetY = -0.31;
        }));
        root.species.put("corviknight", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.425;
            c.sprintSpeed = 0.68;
            c.staminaBase = 110.0;
            c.ascendThrust = 0.44;
            c.descendThrust = 0.36;
            c.verticalSpeedLimit = 0.28;
            c.descendSpeedLimit = 0.44;
            c.takeoffBoost = 0.44;
            c.seatOffsetY = 0.29;
            c.seatOffsetZ = 0.33;
            c.piggyback = true;
            c.piggybackLeanDegrees = 44.5;
            c.riderHeadLevel = 0.44;
            c.riderLeanOutSpeed = 0.52;
        }));
        root.species.put("charizard", tuned(c -> {
            // Also wrapped in an ArrayList, so code that edits the chain later can add to it.
            c.carryAnchorChain = new ArrayList<>(List.of("torso", "head", "toe", "seat", "wing", "leg",
                    "toe_left", "foot", "foot_left", "leg_left", "body"));
            c.carryOffsetX = 0.0;
            c.carryOffsetY = -0.07;
            c.carryOffsetZ = -0.82;
            c.canCarryOthers = true;
            c.baseSpeed = 0.493;
            c.sprintSpeed = 0.807;
            c.ascendThrust = 0.485;
            c.descendThrust = 0.29;
            c.verticalSpeedLimit = 0.31;
            c.descendSpeedLimit = 0.41;
            c.takeoffBoost = 0.44;
            c.seatOffsetX = 0.0;
            c.seatOffsetY = 0.48;
            c.seatOffsetZ = -0.02;
            c.rollPivotY = 0.0;
            c.seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "seat", "torso", "neck", "body", "middle"));
            c.piggyback = true;
            c.autoPosture = true;
            c.seatFollowBoneRotation = true;
            c.piggybackLeanDegrees = 30.4;
            c.riderHeadLevel = 0.53;
            c.riderSpeedLeanDegrees = 40.9;
            c.riderLeanOutSpeed = 0.56;
        }));
        root.species.put("salamence", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.51;
            c.sprintSpeed = 0.85;
            c.ascendThrust = 0.46;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.32;
            c.descendSpeedLimit = 0.42;
            c.takeoffBoost = 0.46;
        }));
        root.species.put("dragonite", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.468;
            c.sprintSpeed = 0.748;
            c.flightAcceleration = 0.18;
            c.diveSpeedMultiplier = 1.8;
            c.diveAcceleration = 0.12;
            c.strafePower = 0.16;
            c.noInputDrag = 0.02;
            c.ascendThrust = 0.4;
            c.descendThrust = 0.27;
            c.verticalSpeedLimit = 0.29;
            c.descendSpeedLimit = 0.38;
            c.takeoffBoost = 0.4;
            c.seatOffsetX = 0.0;
            c.seatOffsetY = -0.01;
            c.seatOffsetZ = 0.66;
            c.piggyback = true;
            c.piggybackLeanDegrees = 30.0;
            c.riderSpeedLeanDegrees = 56.3;
            c.riderLeanOutSpeed = 0.67;
            c.riderHeadLevel = 0.6;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.17;
            c.diveSpeed = 0.2;
            c.diveVerticalSpeed = 0.11;
        }));
        root.species.put("garchomp", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.544;
            c.sprintSpeed = 0.901;
            c.diveSpeedMultiplier = 2.0;
            c.ascendThrust = 0.46;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.32;
            c.descendSpeedLimit = 0.46;
            c.takeoffBoost = 0.46;
            c.seatOffsetY = 0.35;
        }));
        root.species.put("lapras", tuned(c -> {
            // Swimming presets set canFly false and fill only the water fields; everything else
            // keeps the defaults.
            c.canFly = false;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.16;
            c.diveSpeed = 0.2;
            c.diveVerticalSpeed = 0.11;
            c.surfWaterlineOffset = -0.35;
            c.seatOffsetY = 0.26;
            c.piggybackLeanDegrees = -1.6;
        }));
        root.species.put("blastoise", tuned(c -> {
            c.canFly = false;
            c.canSurf = true;
            c.canDive = false;
            c.swimSpeed = 0.17;
            c.seatOffsetY = 0.55;
            c.baseSpeed = 0.442;
            c.sprintSpeed = 0.714;
            c.ascendThrust = 0.4;
            c.descendThrust = 0.32;
            c.verticalSpeedLimit = 0.28;
            c.descendSpeedLimit = 0.4;
            c.takeoffBoost = 0.4;
            c.staminaBase = 100.0;
        }));
        root.species.put("dragonair", tuned(c -> {
            c.winged = false;
            c.canFly = false;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.15;
            c.diveSpeed = 0.19;
            c.diveVerticalSpeed = 0.1;
            c.seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "locator_middle", "neck1", "neck",
                    "locator_root", "locator_target", "seat", "middle", "body", "torso"));
            c.seatOffsetY = -0.55;
            c.seatOffsetZ = 0.31;
            c.piggyback = true;
            c.autoPosture = true;
            c.seatFollowBoneRotation = true;
            c.piggybackLeanDegrees = 62.1;
            c.riderSpeedLeanDegrees = 33.2;
            c.riderLeanOutSpeed = 0.24;
            c.riderHeadLevel = 0.54;
        }));
        root.species.put("gyarados", tuned(c -> {
            c.canFly = true;
            c.baseSpeed = 0.51;
            c.sprintSpeed = 0.99;
            c.staminaBase = 100.0;
            c.ascendThrust = 0.42;
            c.descendThrust = 0.3;
            c.verticalSpeedLimit = 0.3;
            c.descendSpeedLimit = 0.42;
            c.takeoffBoost = 0.42;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.2;
            c.diveSpeed = 0.24;
            c.diveVerticalSpeed = 0.13;
            c.seatAnchorChain = new ArrayList<>(List.of("neck_spine1", "locator_seat_1", "neck", "head", "neck1",
                    "seat", "torso", "body", "middle"));
            c.seatOffsetY = -0.12;
            c.seatOffsetZ = 0.78;
            c.piggyback = true;
            c.piggybackLeanDegrees = 68.9;
            c.riderLeanOutSpeed = 0.02;
            c.riderHeadLevel = 0.41;
            c.seatFollowBoneRotation = true;
        }));
        root.species.put("sharpedo", tuned(c -> {
            c.canFly = false;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.22;
            c.diveSpeed = 0.28;
            c.diveVerticalSpeed = 0.14;
        }));
        root.species.put("wailord", tuned(c -> {
            c.canFly = false;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.13;
            c.diveSpeed = 0.15;
            c.diveVerticalSpeed = 0.08;
            c.seatOffsetY = 1.2;
        }));
        root.species.put("lugia", tuned(c -> {
            c.canCarryOthers = true;
            c.canFly = true;
            c.baseSpeed = 0.6;
            c.sprintSpeed = 1.0;
            c.staminaBase = 160.0;
            c.ascendThrust = 0.55;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.38;
            c.descendSpeedLimit = 0.48;
            c.takeoffBoost = 0.55;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.18;
            c.diveSpeed = 0.22;
            c.diveVerticalSpeed = 0.12;
            c.seatOffsetY = 0.64;
            c.seatOffsetZ = 0.86;
            c.piggyback = true;
            c.piggybackLeanDegrees = 44.5;
        }));
        root.species.put("milotic", tuned(c -> {
            c.canFly = false;
            c.canSurf = true;
            c.canDive = true;
            c.swimSpeed = 0.17;
            c.diveSpeed = 0.21;
            c.diveVerticalSpeed = 0.11;
        }));
        root.species.put("metagross", tuned(c -> {
            c.winged = false;
            c.canCarryOthers = true;
            c.carryOffsetY = -1.6;
            c.baseSpeed = 0.357;
            c.sprintSpeed = 0.561;
            c.flightAcceleration = 0.09;
            c.noInputDrag = 0.012;
            c.strafePower = 0.12;
            c.staminaBase = 130.0;
            c.ascendThrust = 0.45;
            c.descendThrust = 0.42;
            c.verticalSpeedLimit = 0.26;
            c.descendSpeedLimit = 0.46;
            c.takeoffBoost = 0.45;
            c.seatOffsetY = 0.4;
        }));
        root.species.put("magnezone", tuned(c -> {
            c.winged = false;
            c.canCarryOthers = true;
            c.carryOffsetY = -1.4;
            c.baseSpeed = 0.323;
            c.sprintSpeed = 0.51;
            c.flightAcceleration = 0.1;
            c.strafePower = 0.14;
            c.staminaBase = 120.0;
            c.barrelRollEnabled = false;
            c.ascendThrust = 0.42;
            c.descendThrust = 0.45;
            c.verticalSpeedLimit = 0.24;
            c.descendSpeedLimit = 0.48;
            c.takeoffBoost = 0.42;
            c.useBoneAnchor = true;
            c.rollPivotY = 0.03;
            c.seatOffsetX = 0.01;
            c.seatOffsetY = 0.08;
            c.seatOffsetZ = 0.2;
            c.seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "torso", "body", "middle"));
            c.seatFollowBoneRotation = true;
        }));
        root.species.put("arcanine", tuned(c -> {
            // Ground presets set only canFly false and the walk and run speeds, plus a seat height
            // for the larger ones.
            c.canFly = false;
            c.groundWalkSpeed = 0.24;
            c.groundRunSpeed = 0.58;
        }));
        root.species.put("rapidash", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.25;
            c.groundRunSpeed = 0.6;
        }));
        root.species.put("zebstrika", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.26;
            c.groundRunSpeed = 0.62;
        }));
        root.species.put("tauros", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.21;
            c.groundRunSpeed = 0.5;
        }));
        root.species.put("stoutland", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.2;
            c.groundRunSpeed = 0.46;
        }));
        root.species.put("gogoat", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.2;
            c.groundRunSpeed = 0.44;
        }));
        root.species.put("wyrdeer", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.2;
            c.groundRunSpeed = 0.45;
        }));
        root.species.put("mudsdale", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.17;
            c.groundRunSpeed = 0.36;
        }));
        root.species.put("mamoswine", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.16;
            c.groundRunSpeed = 0.33;
            c.seatOffsetY = 0.6;
        }));
        root.species.put("rhyperior", tuned(c -> {
            c.canFly = false;
            c.groundWalkSpeed = 0.15;
            c.groundRunSpeed = 0.3;
            c.seatOffsetY = 0.5;
        }));
        root.species.put("rayquaza", tuned(c -> {
            c.winged = false;
            c.canCarryOthers = true;
            c.baseSpeed = 0.637;
            c.sprintSpeed = 1.062;
            c.staminaBase = 170.0;
            c.flightAcceleration = 0.2;
            c.ascendThrust = 0.6;
            c.descendThrust = 0.38;
            c.verticalSpeedLimit = 0.42;
            c.descendSpeedLimit = 0.55;
            c.takeoffBoost = 0.6;
            c.seatOffsetY = 0.3;
        }));
        root.species.put("latios", tuned(c -> {
            c.baseSpeed = 0.663;
            c.sprintSpeed = 1.105;
            c.staminaBase = 150.0;
            c.flightAcceleration = 0.26;
            c.ascendThrust = 0.58;
            c.descendThrust = 0.36;
            c.verticalSpeedLimit = 0.4;
            c.descendSpeedLimit = 0.52;
            c.takeoffBoost = 0.58;
            c.seatOffsetY = 0.2;
        }));
        root.species.put("latias", tuned(c -> {
            c.baseSpeed = 0.646;
            c.sprintSpeed = 1.071;
            c.staminaBase = 150.0;
            c.flightAcceleration = 0.26;
            c.ascendThrust = 0.58;
            c.descendThrust = 0.36;
            c.verticalSpeedLimit = 0.4;
            c.descendSpeedLimit = 0.52;
            c.takeoffBoost = 0.58;
            c.seatOffsetY = 0.04;
            c.seatOffsetZ = 0.91;
            c.piggyback = true;
            c.piggybackLeanDegrees = 74.3;
            c.riderHeadLevel = 0.49;
            c.seatFollowBoneRotation = true;
        }));
        root.species.put("articuno", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.578;
            c.sprintSpeed = 0.935;
            c.staminaBase = 140.0;
            c.ascendThrust = 0.55;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.38;
            c.descendSpeedLimit = 0.48;
            c.takeoffBoost = 0.55;
            c.rollPivotY = 0.0;
            c.seatOffsetX = 0.0;
            c.seatOffsetY = 0.22;
            c.seatOffsetZ = 0.5;
            c.piggyback = true;
            c.piggybackLeanDegrees = 23.0;
        }));
        root.species.put("zapdos", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.595;
            c.sprintSpeed = 0.969;
            c.staminaBase = 140.0;
            c.ascendThrust = 0.56;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.39;
            c.descendSpeedLimit = 0.49;
            c.takeoffBoost = 0.56;
            c.seatOffsetY = 0.25;
        }));
        root.species.put("moltres", tuned(c -> {
            c.canCarryOthers = true;
            c.baseSpeed = 0.586;
            c.sprintSpeed = 0.952;
            c.staminaBase = 140.0;
            c.ascendThrust = 0.55;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.38;
            c.descendSpeedLimit = 0.48;
            c.takeoffBoost = 0.55;
            c.seatOffsetY = 0.25;
        }));
        root.species.put("mewtwo", tuned(c -> {
            c.winged = false;
            c.baseSpeed = 0.612;
            c.sprintSpeed = 1.02;
            c.staminaBase = 140.0;
            c.flightAcceleration = 0.24;
            c.ascendThrust = 0.56;
            c.descendThrust = 0.35;
            c.verticalSpeedLimit = 0.4;
            c.descendSpeedLimit = 0.5;
            c.takeoffBoost = 0.56;
            c.seatOffsetY = 0.69;
            c.seatOffsetZ = 0.88;
            c.seatOffsetX = 0.03;
            c.piggyback = true;
            c.piggybackLeanDegrees = 2.6;
            c.riderSpeedLeanDegrees = 50.5;
            c.riderLeanOutSpeed = 0.09;
            c.wingTrailSingleFromTail = true;
        }));
        root.species.put("genesect", tuned(c -> {
            c.winged = false;
            c.canCarryOthers = true;
            c.carryOffsetY = -1.2;
            c.baseSpeed = 0.527;
            c.sprintSpeed = 0.892;
            c.staminaBase = 110.0;
            c.ascendThrust = 0.5;
            c.descendThrust = 0.34;
            c.verticalSpeedLimit = 0.34;
            c.descendSpeedLimit = 0.46;
            c.takeoffBoost = 0.5;
            c.seatOffsetX = 0.0;
            c.seatOffsetY = -0.41;
            c.seatOffsetZ = 0.0;
            c.seatAnchorChain = new ArrayList<>(List.of("locator_seat_1", "head", "torso", "body", "middle"));
        }));
        root.species.put("gengar", tuned(c -> {
            c.winged = false;
            c.baseSpeed = 0.383;
            c.sprintSpeed = 0.977;
            c.staminaBase = 55.0;
            c.staminaDrainPerTick = 1.4;
            c.flightAcceleration = 0.22;
            c.ascendThrust = 0.26;
            c.descendThrust = 0.2;
            c.verticalSpeedLimit = 0.22;
            c.descendSpeedLimit = 0.28;
            c.takeoffBoost = 0.26;
            c.seatOffsetY = 0.15;
        }));
        root.species.put("levilord", tuned(c -> {
            c.baseSpeed = 0.493;
            c.sprintSpeed = 0.807;
        }));
        root.species.put("fimbulven", tuned(c -> {
            c.baseSpeed = 0.493;
            c.sprintSpeed = 0.807;
        }));
        // Runs after the last hand-tuned put and before the table loop, so it tags only the
        // hand-tuned presets; adoptAdditive is given each key together with its tuned entry.
        for (Map.Entry<String, SpeciesFlightConfig> e : root.species.entrySet()) {
            SpeciesFlightConfig c = e.getValue();
            c.origin = "preset";
            c.sizeGateExempt = true;
            MountClassificationTable.adoptAdditive(e.getKey(), c);
        }
        // Table entries come last and never replace a hand-tuned preset with the same key;
        // createEntry builds each one from the table's data, and this loop does not set origin or
        // sizeGateExempt on them.
        for (Map.Entry<String, MountClassificationTable.Entry> e : MountClassificationTable.all().entrySet()) {
            if (!root.species.containsKey(e.getKey())) {
                root.species.put(e.getKey(), MountClassificationTable.createEntry(e.getValue()));
            }
        }
    }

    /** Migracion a 2.0: copia de seguridad unica, piggyback y rotacion por hueso en todas las especies,
     *  huesos seat_N en las cadenas de anclas y ajuste de tierra para especies anfibias. */
    private static void migrateTo2_0(Path path) {
        try {
            // The backup name carries no timestamp and an existing one is never overwritten, so
            // repeated migrations keep the first copy.
            Path backup = path.resolveSibling("dalmedex.json.pre-2.0.bak");
            // No backup is made when dalmedex.json does not exist at this point.
            if (Files.exists(path) && !Files.exists(backup)) {
                Files.copy(path, backup);
                LOGGER.info("Copia del config previo a 2.0 guardada en {}", backup);
            }
        } catch (IOException backupError) {
            // A failed backup is only logged; the migration below still runs.
            LOGGER.warn("No se pudo guardar la copia previa a 2.0 de dalmedex.json", backupError);
        }
        int landFixed = 0;
        for (java.util.Map.Entry<String, SpeciesFlightConfig> e : root.species.entrySet()) {
            SpeciesFlightConfig c = e.getValue();
            if (c == null) continue;
            // Applies to every non-null entry, user species and freshly merged presets alike,
            // overwriting whatever the file held for these two flags.
            c.piggyback = true;
            c.seatFollowBoneRotation = true;
            // For a chain of locator_seat_1, torso, body, the result is locator_seat_1, seat_1,
            // torso, body; a chain without locator_seat_1 gets seat_1 at the front.
            insertAfter(c.seatAnchorChain, "locator_seat_1", "seat_1");
            // Entries whose passengerSeatAnchorChain is null are skipped by insertAfter().
            insertAfter(c.passengerSeatAnchorChain, "locator_seat_2", "seat_2");
            // adoptLandFix reports whether it changed the entry, and only those entries are
            // counted for the log line.
            if (MountClassificationTable.adoptLandFix(e.getKey(), c)) landFixed++;
        }
        LOGGER.info("Config migrada a 2.0: piggyback y rotacion por hueso activados en {} especies; {} especies anfibias ganan tierra/correr/saltar", root.species.size(), landFixed);
    }

    /** Inserta name tras la ancla after en la lista de anclas si falta (al principio si after no esta). */
    private static void insertAfter(java.util.List<String> chain, String after, String name) {
        // A null chain or one that already holds the name is left alone, so repeated migrations
        // never add duplicates.
        if (chain == null || chain.contains(name)) return;
        try {
            int i = chain.indexOf(after);
            // indexOf returns -1 when after is missing, which selects position 0; otherwise the
            // name goes right behind the anchor, as in the example at the migration call.
            chain.add(i < 0 ? 0 : i + 1, name);
        } catch (UnsupportedOperationException immutable) {
            // Immutable list: left as it is.
        }
    }

    /** Repara valores fuera de rango (config editado a mano, números NaN/infinitos). */
    private static void sanitize() {
        // DEFAULTS is normalized on each call too, so effective() hands out normalized values for
        // species without an entry.
        MountProfile.normalize(DEFAULTS);
        for (java.util.Map.Entry<String, SpeciesFlightConfig> e
                : root.species.entrySet()) {
            SpeciesFlightConfig c = e.getValue();
            if (c == null) continue;
            // normalize runs first, and ox, oy, oz and pv are read after it, so the warning below
            // reports only changes made by clampSane, not by normalize.
            MountProfile.normalize(c);
            double ox = c.seatOffsetX, oy = c.seatOffsetY, oz = c.seatOffsetZ;
            double pv = c.rollPivotY;
            // X and Z are limited to -10..10, Y to -2..5 with a fallback of 0.35, the pivot to
            // -2..6; a Y of 7.2 becomes 5.0 and a NaN Y becomes 0.35.
            c.seatOffsetX = clampSane(c.seatOffsetX, -10.0, 10.0, 0.0);
            c.seatOffsetY = clampSane(c.seatOffsetY, -2.0, 5.0, 0.35);
            c.seatOffsetZ = clampSane(c.seatOffsetZ, -10.0, 10.0, 0.0);
            c.rollPivotY = clampSane(c.rollPivotY, -2.0, 6.0, 0.0);
            // NaN never equals anything, so an entry that held a NaN offset always logs a warning
            // even though it was replaced.
            if (ox != c.seatOffsetX || oy != c.seatOffsetY || oz != c.seatOffsetZ
                    || pv != c.rollPivotY) {
                LOGGER.warn("Config de '{}' tenia offsets fuera de rango; reparada "
                                + "(X {} -> {}, Y {} -> {}, Z {} -> {}, pivote {} -> {})",
                        e.getKey(), ox, c.seatOffsetX, oy, c.seatOffsetY,
                        oz, c.seatOffsetZ, pv, c.rollPivotY);
            }
        }
    }

    private static double clampSane(double value, double min, double max, double fallback) {
        // The finiteness test must come first: Math.max and Math.min pass NaN straight through,
        // and +Infinity would be clamped to max instead of taking the fallback, e.g. 5.0 rather
        // than 0.35 for seatOffsetY.
        if (Double.isNaN(value) || Double.isInfinite(value)) return fallback;
        return Math.max(min, Math.min(max, value));
    }

    /** Raw species preset using tuned values only; every field not set here uses code defaults. */
    private static SpeciesFlightConfig tuned(java.util.function.Consumer<SpeciesFlightConfig> tuner) {
        // Starts from a new SpeciesFlightConfig on each call, so no two presets share an object.
        SpeciesFlightConfig c = new SpeciesFlightConfig();
        tuner.accept(c);
        return c;
    }

    /** Escribe la config actual en disco. */
    public static void saveNow() {
        // Resolves the same path load() reads, and writes the whole root, not only the species
        // that changed.
        save(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("dalmedex.json"));
    }

    private static void save(Path path) {
        // newBufferedWriter with default options creates the file or truncates an existing one
        // before Gson writes.
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(root, writer);
            LOGGER.info("DalmeDex config por defecto escrita en {}", path);
        } catch (IOException e) {
            LOGGER.error("No se pudo escribir dalmedex.json", e);
        }
    }

    /**
     * Returns null for a null id or an unknown species, with no DEFAULTS fallback; effective()
     * adds that fallback.
     */
    public static SpeciesFlightConfig forSpecies(String showdownId) {
        if (showdownId == null) return null;
        // Locale.ROOT keeps lower-casing independent of the system language. Only lower-case keys
        // can match, so an entry keyed with capitals in the file is never found here.
        return root.species.get(showdownId.toLowerCase(java.util.Locale.ROOT));
    }

    public static boolean allowAnyNativeFlyer() {
        return root.allowAnyNativeFlyer;
    }

    public static boolean autoDetectWaterAbilities() {
        return root.autoDetectWaterAbilities;
    }

    /**
     * True whenever an entry exists, whatever its contents.
     */
    public static boolean hasSpecies(String showdownId) {
        return forSpecies(showdownId) != null;
    }

    public static boolean blockMountWhenBusy() {
        return root.blockMountWhenBusy;
    }

    /**
     * Returned as stored, with no range check, like the speed-line and camera values below.
     */
    public static double mountedMouseSmoothing() {
        return root.mountedMouseSmoothing;
    }

    public static boolean speedLinesEnabled() {
        return root.speedLinesEnabled;
    }

    public static double speedLinesOpacity() {
        return root.speedLinesOpacity;
    }

    /** Sensitivity multiplier for camera roll. */
    public static double cameraRollFactor() {
        return root.cameraRollFactor;
    }

    public static double firstPersonCameraTolerance() {
        return root.firstPersonCameraTolerance;
    }

    /** Enables camera roll debugging. */
    public static boolean debugCameraRoll() {
        return root.debugCameraRoll;
    }

    public static boolean fireworkBoostEnabled() {
        return root.fireworkBoostEnabled;
    }

    public static double fireworkBoostStrength() {
        // Floored at 1.0, so a stored 0.5 reads as 1.0.
        return Math.max(1.0, root.fireworkBoostStrength);
    }

    public static int fireworkBoostTicks() {
        return Math.max(1, root.fireworkBoostTicks);
    }

    public static double fireworkBoostFov() {
        // fov and shake are returned as stored, without clamping.
        return root.fireworkBoostFov;
    }

    public static double fireworkBoostShake() {
        return root.fireworkBoostShake;
    }

    public static boolean ramAttackEnabled() {
        return root.ramAttackEnabled;
    }

    public static double ramMinDiveIntensity() {
        return Mth.m_14008_(root.ramMinDiveIntensity, 0.0, 1.0);
    }

    public static double ramDamageMin() {
        return Math.max(0.0, root.ramDamageMin);
    }

    public static double ramDamageMax() {
        // With min 4 and a stored max of 2 this returns 4, so the maximum never falls below the
        // floored minimum.
        return Math.max(ramDamageMin(), root.ramDamageMax);
    }

    public static double ramKnockback() {
        return Math.max(0.0, root.ramKnockback);
    }

    public static int ramHitCooldownTicks() {
        return Math.max(0, root.ramHitCooldownTicks);
    }

    public static boolean landingStompEnabled() {
        return root.landingStompEnabled;
    }

    public static double landingStompMinAngleDegrees() {
        return Mth.m_14008_(root.landingStompMinAngleDegrees, 0.0, 90.0);
    }

    public static double landingStompDamageMin() {
        return Math.max(0.0, root.landingStompDamageMin);
    }

    public static double landingStompDamageMax() {
        // Same pairing as the ram damage: a stored max below the floored min reads as that min.
        return Math.max(landingStompDamageMin(), root.landingStompDamageMax);
    }

    public static double landingStompKnockback() {
        return Math.max(0.0, root.landingStompKnockback);
    }

    public static double landingStompRadius() {
        // Floored at 0.5, so a radius of 0 or less reads as half a block.
        return Math.max(0.5, root.landingStompRadius);
    }

    public static boolean stompElementalEnabled() {
        return root.stompElementalEnabled;
    }

    public static double stompElementalDamageBase() {
        return Math.max(0.0, root.stompElementalDamageBase);
    }

    public static boolean stompFireBlocksEnabled() {
        return root.stompFireBlocksEnabled;
    }

    public static double stompBurnSeconds() {
        return Math.max(0.0, root.stompBurnSeconds);
    }

    public static double stompPoisonCloudSeconds() {
        return Math.max(0.0, root.stompPoisonCloudSeconds);
    }

    public static double stompBlindnessSeconds() {
        return Math.max(0.0, root.stompBlindnessSeconds);
    }

    public static double stompWindLaunchStrength() {
        return Math.max(0.0, root.stompWindLaunchStrength);
    }

    public static int stompLightningCount() {
        return Math.max(0, root.stompLightningCount);
    }

    public static double impactStatInfluence() {
        // The impact influence and reference getters return the stored value, so a zero or
        // negative number written in the file reaches callers unchanged.
        return root.impactStatInfluence;
    }

    public static double impactLevelReference() {
        return root.impactLevelReference;
    }

    public static double impactSpecialAttackReference() {
        return root.impactSpecialAttackReference;
    }

    public static double impactStatMinMultiplier() {
        return Math.max(0.0, root.impactStatMinMultiplier);
    }

    public static double impactStatMaxMultiplier() {
        // Raised to at least impactStatMinMultiplier(): a stored min of 0.4 and max of 0.2 read as
        // 0.4 and 0.4.
        return Math.max(impactStatMinMultiplier(), root.impactStatMaxMultiplier);
    }

    public static double impactSpeedInfluence() {
        return root.impactSpeedInfluence;
    }

    public static double impactSpeedReference() {
        return root.impactSpeedReference;
    }

    public static double impactSpeedMinMultiplier() {
        return Math.max(0.0, root.impactSpeedMinMultiplier);
    }

    public static double impactSpeedMaxMultiplier() {
        // Same pairing for the speed multipliers.
        return Math.max(impactSpeedMinMultiplier(), root.impactSpeedMaxMultiplier);
    }

    public static boolean blockSmashEnabled() {
        return root.blockSmashEnabled;
    }

    public static double blockSmashMinWidth() {
        return Math.max(0.0, root.blockSmashMinWidth);
    }

    public static double blockSmashMinSpeed() {
        return Math.max(0.0, root.blockSmashMinSpeed);
    }

    public static boolean blockSmashRequireSprint() {
        return root.blockSmashRequireSprint;
    }

    public static double blockSmashMaxDownAngleDegrees() {
        return Mth.m_14008_(root.blockSmashMaxDownAngleDegrees, 0.0, 90.0);
    }

    public static int blockSmashCooldownTicks() {
        return Math.max(0, root.blockSmashCooldownTicks);
    }

    public static double blockSmashRadius() {
        return Math.max(0.0, root.blockSmashRadius);
    }

    public static double blockSmashMaxHardness() {
        return Math.max(0.0, root.blockSmashMaxHardness);
    }

    public static int blockSmashSlowdownTicks() {
        return Math.max(0, root.blockSmashSlowdownTicks);
    }

    public static double blockSmashSlowdownFactor() {
        // Unlike its neighbours, this factor is returned without clamping.
        return root.blockSmashSlowdownFactor;
    }

    public static boolean blockSmashProtectBlockEntities() {
        return root.blockSmashProtectBlockEntities;
    }

    public static boolean blockSmashDropItems() {
        return root.blockSmashDropItems;
    }

    /** TP Fly cruise mode. */
    public static boolean tpFlyEnabled() {
        return root.tpFlyEnabled;
    }

    /** Cruise speed as a multiple of base speed. */
    public static double cruiseSpeedMultiplier() {
        // Floored at 1.0, so a stored 0.8 reads as 1.0.
        return Math.max(1.0, root.cruiseSpeedMultiplier);
    }

    /** Acceleration toward cruise speed. */
    public static double cruiseAcceleration() {
        // Floored at 0.005 rather than 0, so the value is never zero or negative.
        return Math.max(0.005, root.cruiseAcceleration);
    }

    public static double cruiseAltitude() {
        return root.cruiseAltitude;
    }

    public static double altitudeClearance() {
        // Clearance is floored at 4.0, while cruiseAltitude above is returned as stored.
        return Math.max(4.0, root.altitudeClearance);
    }

    public static double ascendSpeed() {
        return Math.max(0.1, root.ascendSpeed);
    }

    public static double descentDistance() {
        // Floored at 8.0; descentDistance 3 reads as 8.
        return Math.max(8.0, root.descentDistance);
    }

    public static double cruisePitchDegrees() {
        return root.cruisePitchDegrees;
    }

    public static int terrainSampleStep() {
        // Floored at 4, so a step of 0 or less reads as 4.
        return Math.max(4, root.terrainSampleStep);
    }

    public static boolean autoFlyEnabled() {
        return root.autoFlyEnabled;
    }

    public static double autoFlyClimbAngleDegrees() {
        // Clamped to 8..70 degrees: a stored 90 reads as 70 and a stored 2 reads as 8.
        return Math.max(8.0, Math.min(70.0, root.autoFlyClimbAngleDegrees));
    }

    public static double autoFlyBrakeDecel() {
        // Brake deceleration and acceleration share the 0.005..0.3 range.
        return Math.max(0.005, Math.min(0.3, root.autoFlyBrakeDecel));
    }

    public static double autoFlyAccel() {
        return Math.max(0.005, Math.min(0.3, root.autoFlyAccel));
    }

    public static double autoFlyLiftoffHeight() {
        // Clamped to 0..16; a stored 20 reads as 16.
        return Math.max(0.0, Math.min(16.0, root.autoFlyLiftoffHeight));
    }

    public static boolean xaeroMapIntegration() {
        return root.xaeroMapIntegration;
    }

    public static double cinematicCameraDistance() {
        // Floored at 4.0.
        return Math.max(4.0, root.cinematicCameraDistance);
    }

    public static double sprintZoomStrength() {
        return root.sprintZoomStrength;
    }

    /**
     * The names are what packRideAnimations must spell, in any case, to select a mode.
     */
    public enum PackRideMode { AUTO, OFF, PACK_ONLY }

    /** Always returns a mode: missing or invalid strings read as AUTO. */
    public static PackRideMode packRideAnimationsMode() {
        // Also tolerates root being null, falling through to AUTO.
        String raw = root == null ? null : root.packRideAnimations;
        if (raw != null) {
            try {
                // A stored " pack_only " is trimmed and upper-cased to PACK_ONLY; "sometimes"
                // throws IllegalArgumentException and ends at AUTO.
                return PackRideMode.valueOf(raw.trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException unknownMode) {
                // Invalid config value is treated as AUTO below.
            }
        }
        return PackRideMode.AUTO;
    }

    public static double rollDirection() {
        // The three direction values are returned as stored; the defaults are 1.0 for roll and
        // pitch and -1.0 for barrel roll.
        return root.rollDirection;
    }

    public static double barrelRollDirection() {
        return root.barrelRollDirection;
    }

    public static double pitchDirection() {
        return root.pitchDirection;
    }

    public static boolean groundTurnEnabled() {
        return root.groundTurnEnabled;
    }

    public static double groundTurnRate() {
        // Clamped to 10..360: a stored 500 reads as 360.
        return Math.max(10.0, Math.min(360.0, root.groundTurnRate));
    }

    public static double groundTurnResponse() {
        // Clamped to 0.02..1.5.
        return Math.max(0.02, Math.min(1.5, root.groundTurnResponse));
    }

    public static String leawindRotateModeA() {
        // Only null is replaced; an empty or misspelled mode string is returned as is.
        return root.leawindRotateModeA == null ? "CAMERA_CROSSHAIR" : root.leawindRotateModeA;
    }

    public static String leawindRotateModeB() {
        return root.leawindRotateModeB == null ? "INTEREST_POINT" : root.leawindRotateModeB;
    }

    public static boolean wingTrailEnabled() {
        return root.wingTrailEnabled;
    }

    public static double wingTrailWidth() {
        // Clamped to 0.01..2.0.
        return Math.max(0.01, Math.min(2.0, root.wingTrailWidth));
    }

    public static float wingTrailAlpha() {
        // Clamped in double precision to 0..1, then cast to float.
        return (float) Math.max(0.0, Math.min(1.0, root.wingTrailAlpha));
    }

    public static int wingTrailLength() {
        // Length is clamped to 2..128 and smoothing to 1..12.
        return Math.max(2, Math.min(128, root.wingTrailLength));
    }

    public static int wingTrailSmoothing() {
        return Math.max(1, Math.min(12, root.wingTrailSmoothing));
    }

    public static boolean pickupEnabled() {
        // Backed by the field Gson fills from either catchMeEnabled or pickupEnabled.
        return root.pickupEnabled;
    }

    public static double pickupSpawnDistance() {
        // Clamped to 4..64; the next getters clamp the timeout to 20..400 ticks, the contact
        // distance to 0.5..8 and the speed multiplier to 1..4.
        return Math.max(4.0, Math.min(64.0, root.pickupSpawnDistance));
    }

    public static int pickupTimeoutTicks() {
        return Math.max(20, Math.min(400, root.pickupTimeoutTicks));
    }

    public static double pickupContactDistance() {
        return Math.max(0.5, Math.min(8.0, root.pickupContactDistance));
    }

    public static double pickupSpeedMultiplier() {
        return Math.max(1.0, Math.min(4.0, root.pickupSpeedMultiplier));
    }

    public static boolean pickupAutoMountOnFall() {
        return root.pickupAutoMountOnFall;
    }

    public static double pickupAutoMountMinFallDamage() {
        // Limited to 0..20, a full health bar: a higher threshold would skip falls that already kill.
        return Math.max(0.0, Math.min(20.0, root.pickupAutoMountMinFallDamage));
    }

    public static boolean catchMeSummonFromParty() {
        return root.catchMeSummonFromParty;
    }

    public static boolean catchMeRescueEnabled() {
        return root.catchMeRescueEnabled;
    }

    public static int catchMeApproachTicks() {
        // Clamped to 12..200 ticks.
        return Math.max(12, Math.min(200, root.catchMeApproachTicks));
    }

    public static boolean catchMeAllowRideSwitch() {
        return root.catchMeAllowRideSwitch;
    }

    public static boolean sunriderEnabled() {
        return root.sunriderEnabled;
    }

    public static boolean sunriderEffectsRequireMounted() {
        return root.sunriderEffectsRequireMounted;
    }

    public static int sunriderEffectDurationTicks() {
        // Clamped to 40..1200 ticks.
        return Math.max(40, Math.min(1200, root.sunriderEffectDurationTicks));
    }

    public static int sunriderRosterSize() {
        return Math.max(1, Math.min(16, root.sunriderRosterSize));
    }

    public static boolean sunriderAllowPcSummon() {
        return root.sunriderAllowPcSummon;
    }

    public static int sunriderPcRecallDelayTicks() {
        // Clamped to 0..12000 ticks; 0 is allowed.
        return Math.max(0, Math.min(12000, root.sunriderPcRecallDelayTicks));
    }

    public static boolean glideWhooshEnabled() {
        return root.glideWhooshEnabled;
    }

    /** Relative volume of the whoosh, 0..1. */
    public static float glideWhooshVolume() {
        // Clamped to 0..1, then cast to float.
        return (float) Math.max(0.0, Math.min(1.0, root.glideWhooshVolume));
    }

    public static boolean underwaterVisionEnabled() {
        return root.underwaterVisionEnabled;
    }

    public static float underwaterVisionDistance() {
        // Clamped to 8..512, then cast to float.
        return (float) Math.max(8.0, Math.min(512.0, root.underwaterVisionDistance));
    }

    public static double wingTrailMinSpeed() {
        return Math.max(0.0, root.wingTrailMinSpeed);
    }

    public static double wingTrailFadeInRange() {
        // Floored at 0.01 rather than 0, so the range is never zero or negative; the minimum speed
        // above may be 0.
        return Math.max(0.01, root.wingTrailFadeInRange);
    }

    public static boolean wingTrailOnlyWhenSprinting() {
        return root.wingTrailOnlyWhenSprinting;
    }

    /** Reins; off by default. */
    public static boolean reinsEnabled() {
        return root.reinsEnabled;
    }

    public static double reinsWidth() {
        // Width, sag and arm motion are returned as stored, without clamping.
        return root.reinsWidth;
    }

    public static double reinsSag() {
        return root.reinsSag;
    }

    public static double reinsArmMotion() {
        return root.reinsArmMotion;
    }

    /** Hex color -> normalized rgb 0..1. */
    public static float[] reinsColor() {
        // The fallback array is created anew on each call, so a caller may modify the returned
        // array without touching later results.
        return parseColor(root.reinsColor, new float[] {0.29f, 0.19f, 0.13f});
    }

    /** Hex RRGGBB → [r,g,b] en 0..1, o fallback si el string es inválido. */
    private static float[] parseColor(String hex, float[] fallback) {
        if (hex == null) return fallback;
        // replace drops every '#', not only a leading one, before the length check.
        String clean = hex.trim().replace("#", "");
        if (clean.length() != 6) return fallback;
        try {
            int rgb = Integer.parseInt(clean, 16);
            // For "4A3122": 0x4A is 74, 74/255 ≈ 0.29; 0x31 is 49, ≈ 0.19; 0x22 is 34, ≈ 0.13, the
            // same as the reinsColor fallback.
            return new float[] { ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f };
        } catch (NumberFormatException invalidColor) {
            return fallback;
        }
    }

    /** RGB 0..1 desde hex RRGGBB configurado; fallback cian suave si el string se dañó. */
    public static float[] wingTrailColor() {
        // Same parsing as parseColor, written inline; for the default "9FE8FF" it yields 159/255 ≈
        // 0.62, 232/255 ≈ 0.91 and 1.0, matching the fallback below.
        String hex = root.wingTrailColor;
        if (hex != null) {
            String clean = hex.trim().replace("#", "");
            if (clean.length() == 6) {
                try {
                    int rgb = Integer.parseInt(clean, 16);
                    return new float[] {
                            ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f
                    };
                } catch (NumberFormatException invalidColor) {}
            }
        }
        // Returned when the string is null, is not six characters after stripping '#', or fails to
        // parse as hex.
        return new float[] {0.62f, 0.91f, 1.0f};
    }

    /** Config cruda de la especie; la crea vacia si no existe. */
    public static SpeciesFlightConfig forSpeciesOrCreate(String showdownId) {
        // A null id returns the shared DEFAULTS, so changes made to that result alter the fallback
        // used by effective().
        if (showdownId == null) return DEFAULTS;
        String key = showdownId.toLowerCase(java.util.Locale.ROOT);
        // The new entry goes into the live map but is not normalized or written to disk until a
        // later save.
        return root.species.computeIfAbsent(key, k -> new SpeciesFlightConfig());
    }

    /**
     * The three saddle flags are returned as stored, with no cross-check between them.
     */
    public static boolean saddleEnabled() { return root.saddleEnabled; } // default true
    public static boolean saddleRightClickMount() { return root.saddleRightClickMount; }
    public static boolean saddleRequiredForAll() { return root.saddleRequiredForAll; }

    public static boolean sizeGateEnabled() {
        return root.sizeGateEnabled;
    }

    public static int profileOpLevel() {
        // Clamped to 0..4; a stored 7 reads as 4.
        return Math.max(0, Math.min(4, root.profileOpLevel));
    }

    /** Normaliza la config de una especie, la guarda en disco y avisa al resolver de perfiles. */
    public static synchronized void putAndSave(String showdownId,
                                               SpeciesFlightConfig cfg) {
        // Normalizing before the put means the stored entry is already in range when saveNow()
        // writes it.
        MountProfile.normalize(cfg);
        // Unlike forSpecies(), a null id is not handled: toLowerCase would throw before anything
        // is stored.
        root.species.put(showdownId.toLowerCase(java.util.Locale.ROOT), cfg);
        // Writes the whole root, not just this species; the synchronized modifier makes concurrent
        // putAndSave calls run one at a time.
        saveNow();
        // Called after the write attempt whether or not it succeeded, since save() only logs
        // failures.
        ProfileResolver.bumpSpecies();
    }

    /** Mismo Gson usado para el archivo. */
    public static com.google.gson.Gson gson() {
        // Returns the same instance that reads and writes dalmedex.json, so other serialization
        // matches the file's format.
        return GSON;
    }

    public static SpeciesFlightConfig effective(String showdownId) {
        SpeciesFlightConfig c = forSpecies(showdownId);
        // Unknown species and a null id both get the shared DEFAULTS instance rather than a new
        // one.
        return c != null ? c : DEFAULTS;
    }
}
