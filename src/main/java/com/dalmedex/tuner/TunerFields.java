/*
 * Lists tunable SpeciesFlightConfig parameters as Def records, grouped into UI sections and
 * basic/advanced tiers, each with a slider step and range. It also reads and writes their values
 * on a config through reflection. The static block fills ALL once, in a fixed order, by calling d
 * for numeric entries and b for boolean ones, and of and all read from that list. Each Def
 * resolves its field by public name on every call to field(). The four accessors return 0 or
 * false, or leave the config unchanged, when the field is missing or access fails.
 */
package com.dalmedex.tuner;

import com.dalmedex.config.SpeciesFlightConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The named registry of tunable per-species parameters. Each entry:
 * <ul>
 *   <li>groups the fields into UI sections + basic/advanced tiers,</li>
 *   <li>reflects the matching public SpeciesFlightConfig field, looked up by
 *       name at use time,</li>
 *   <li>carries a step + slider range so the sliders are usable.</li>
 * </ul>
 */
public final class TunerFields {

    public enum Section {
        SEAT("gui.dalmedex.tuner.section.seat"),
        PASSENGER("gui.dalmedex.tuner.section.passenger"),
        POSTURE("gui.dalmedex.tuner.section.posture"),
        GRAB("gui.dalmedex.tuner.section.grab"),
        FLIGHT("gui.dalmedex.tuner.section.flight"),
        GROUND("gui.dalmedex.tuner.section.ground"),
        WATER("gui.dalmedex.tuner.section.water");

        public final String langKey;
        Section(String langKey) { this.langKey = langKey; }
    }

    /**
     * Kind tells callers which accessor pair fits, but nothing here checks it: reading a BOOLEAN
     * def with getDouble gives 0, because a Boolean is not a Number.
     */
    public enum Kind { DOUBLE, BOOLEAN }

    /** @param basic true = part of the curated default set; false = advanced-only. */
    public record Def(String key, Section section, Kind kind, boolean basic,
                      double step, double min, double max, String labelKey) {
        public String tooltipKey() { return labelKey + ".tip"; }
        /**
         * getField runs on every call, so only public fields, including inherited public ones,
         * resolve. A misspelled key yields null rather than an exception.
         */
        public Field field() {
            try { return SpeciesFlightConfig.class.getField(key); } catch (NoSuchFieldException e) { return null; }
        }
    }

    /**
     * Only the static block fills this list. Its insertion order is the order that of and all
     * return, so reordering the d and b calls reorders the rows.
     */
    private static final List<Def> ALL = new ArrayList<>();

    static {
        // ---- Seat & riding position ----
        d("seatOffsetX", Section.SEAT, true, .01, -4, 4);
        d("seatOffsetY", Section.SEAT, true, .01, -2, 4);
        d("seatOffsetZ", Section.SEAT, true, .01, -4, 4);
        d("seatOffsetScaling", Section.SEAT, false, .05, 0, 1.5);
        d("rollPivotY", Section.SEAT, false, .05, -2, 6);
        d("surfWaterlineOffset", Section.SEAT, false, .05, -3, 3);
        // ---- Passengers / pack ride ----
        d("passengerSeatOffsetX", Section.PASSENGER, true, .01, -4, 4);
        d("passengerSeatOffsetY", Section.PASSENGER, true, .01, -2, 4);
        d("passengerSeatOffsetZ", Section.PASSENGER, true, .01, -4, 4);
        d("maxRiders", Section.PASSENGER, false, 1, 1, 4);
        // ---- Rider posture / piggyback / speed lean ----
        b("piggyback", Section.POSTURE, true);
        b("seatFollowBoneRotation", Section.POSTURE, true);
        b("autoPosture", Section.POSTURE, false);
        d("piggybackLeanDegrees", Section.POSTURE, true, 1, -90, 90);
        d("riderSpeedLeanDegrees", Section.POSTURE, false, 1, 0, 80);
        d("riderHeadLevel", Section.POSTURE, false, .02, 0, 1);
        d("riderLeanInSpeed", Section.POSTURE, false, .01, .02, 1);
        d("riderLeanOutSpeed", Section.POSTURE, false, .01, .02, 1);
        d("seatBoneRotationFactor", Section.POSTURE, false, .05, 0, 1.5);
        d("seatBoneRotationMaxDegrees", Section.POSTURE, false, 1, 0, 180);
        d("packRideOwnVisualScale", Section.POSTURE, false, .05, 0, 1);
        // ---- Grab & carry ----
        b("canCarryOthers", Section.GRAB, true);
        d("carryOffsetX", Section.GRAB, true, .01, -4, 4);
        d("carryOffsetY", Section.GRAB, true, .01, -4, 4);
        d("carryOffsetZ", Section.GRAB, true, .01, -4, 4);
        d("carryRange", Section.GRAB, false, .5, 1, 16);
        d("carryMaxWidth", Section.GRAB, false, .1, 0.2, 4);
        // ---- Flight feel ----
        d("baseSpeed", Section.FLIGHT, false, .01, .05, 3);
        d("sprintSpeed", Section.FLIGHT, false, .01, .05, 4);
        d("flightAcceleration", Section.FLIGHT, false, .01, .01, 1);
        d("verticalSpeedLimit", Section.FLIGHT, false, .01, .05, 2);
        d("ascendThrust", Section.FLIGHT, false, .005, .01, 2);
        d("descendThrust", Section.FLIGHT, false, .005, .01, 2);
        d("descendSpeedLimit", Section.FLIGHT, false, .01, .05, 3);
        d("riderLeanSpeedFloor", Section.FLIGHT, false, .02, 0, 2);
        // ---- Ground ----
        d("groundWalkSpeed", Section.GROUND, false, .01, .02, 1);
        d("groundRunSpeed", Section.GROUND, false, .01, .02, 1.5);
        d("groundJumpPower", Section.GROUND, false, .02, .1, 2);
        // ---- Water ----
        d("swimSpeed", Section.WATER, false, .01, .02, 1.5);
        d("diveSpeed", Section.WATER, false, .01, .02, 1.5);
    }

    private static void d(String key, Section s, boolean basic, double step, double min, double max) {
        // The label key is derived from the key, e.g. "gui.dalmedex.tuner.field.seatOffsetX", and
        // tooltipKey() appends ".tip".
        ALL.add(new Def(key, s, Kind.DOUBLE, basic, step, min, max, "gui.dalmedex.tuner.field." + key));
    }

    /**
     * Every boolean entry gets step 0 and a 0 to 1 range; only the key, section and tier vary.
     */
    private static void b(String key, Section s, boolean basic) {
        ALL.add(new Def(key, s, Kind.BOOLEAN, basic, 0, 0, 1, "gui.dalmedex.tuner.field." + key));
    }

    private TunerFields() {}

    /** Fields for a section, filtered by advanced mode (regular = basic only). */
    public static List<Def> of(Section section, boolean advanced) {
        // Keeps the order of ALL. It drops entries from other sections, advanced-only entries when
        // advanced is false, and entries whose key has no public field on SpeciesFlightConfig. For
        // example, FLIGHT in basic mode returns an empty list, since every FLIGHT entry is
        // advanced-only.
        List<Def> out = new ArrayList<>();
        for (Def def : ALL) {
            if (def.section() != section) continue;
            if (!advanced && !def.basic()) continue;
            if (def.field() == null) continue; // skip anything not on the config
            out.add(def);
        }
        return out;
    }

    /**
     * Returns an unmodifiable copy of every entry, including ones whose field is missing, which of
     * would skip.
     */
    public static List<Def> all() { return List.copyOf(ALL); }

    /**
     * Returns 0 when the field is missing or its value is not a Number, such as a boolean field.
     * Int and double values both convert to double through Number.
     */
    public static double getDouble(SpeciesFlightConfig cfg, Def def) {
        try {
            Field f = def.field();
            if (f == null) return 0;
            Object v = f.get(cfg);
            return v instanceof Number n ? n.doubleValue() : 0;
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * An int field gets the value rounded with Math.round, so 2.6 stores 3 and 2.5 stores 3. Any
     * other field goes through setDouble, which only a double field accepts.
     */
    public static void setDouble(SpeciesFlightConfig cfg, Def def, double value) {
        try {
            Field f = def.field();
            if (f == null) return;
            Class<?> type = f.getType();
            if (type == int.class) f.setInt(cfg, (int) Math.round(value));
            else f.setDouble(cfg, value);
        } catch (IllegalAccessException | IllegalArgumentException ignored) {
            // Inaccessible field or mismatched type — leave the value unchanged.
        }
    }

    /**
     * Returns false when the field is missing, inaccessible or not a boolean, so a failed read
     * looks the same as a stored false.
     */
    public static boolean getBool(SpeciesFlightConfig cfg, Def def) {
        try {
            Field f = def.field();
            return f != null && f.getBoolean(cfg);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Writes only to a boolean field. A missing field does nothing, and a non-boolean field throws
     * IllegalArgumentException, which is caught.
     */
    public static void setBool(SpeciesFlightConfig cfg, Def def, boolean value) {
        try {
            Field f = def.field();
            if (f != null) f.setBoolean(cfg, value);
        } catch (IllegalAccessException | IllegalArgumentException ignored) {
            // tuner can keep working even if access is forbidden
        }
    }
}
