package com.dalmedex.profile;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.dalmedex.config.MountAbility;
import com.dalmedex.config.MountEnvironment;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-pokemon override layer over the resolved {@link SpeciesFlightConfig}.
 *
 * <p>Storage is the sparse overrides JSON (semantically {@code {fieldName: value}}); the NBT
 * holds the JSON string plus a {@code rev} counter.
 *
 * <p>Two ownership tiers:
 * <ul>
 *   <li>{@link Tier#OWNER} — geometry, seat-bone animation, and the reins/wings/tail/carry
 *       effect wiring. Writable by the mount owner.</li>
 *   <li>{@link Tier#OP} — every other accepted field. Writable by operators only; on a
 *       non-OP merge the OP rows are carried over from the previously stored value.</li>
 * </ul>
 */
public final class IndividualProfile {

    public static final String NBT_KEY = "dalmedex_profile";
    private static final String NBT_JSON = "json";
    private static final String NBT_REV = "rev";
    public static final int MAX_JSON_CHARS = 8192;
    private static final int MAX_LIST_ENTRIES = 16;
    private static final int MAX_STRING_CHARS = 64;

    public enum Tier { OWNER, OP }

    /** Owner-writable fields (geometry + animation + effect wiring). Everything else is OP. */
    public static final Set<String> OWNER_FIELDS = Set.of(
            "seatAnchorChain", "passengerSeatAnchorChain", "useBoneAnchor", "rollPivotY",
            "seatOffsetX", "seatOffsetY", "seatOffsetZ", "seatOffsetScaling",
            "passengerSeatOffsetX", "passengerSeatOffsetY", "passengerSeatOffsetZ",
            "extraSeatOffsets", "piggyback", "piggybackLeanDegrees", "autoPosture",
            "riderSpeedLeanDegrees", "riderLeanSpeedFloor", "riderLeanInSpeed",
            "riderLeanOutSpeed", "riderHeadLevel",
            "seatFollowBoneRotation", "seatBoneRotationFactor", "seatBoneRotationMaxDegrees",
            "packRideOwnVisualScale",
            "reinsEnabled", "reinAnchorChain", "reinOffsetX", "reinOffsetY", "reinOffsetZ",
            "wingTrailEnabled", "wingBoneChainLeft", "wingBoneChainRight", "wingTrailSpread",
            "wingTrailHeight", "wingTrailFollowSmoothing", "wingTrailSingleFromTail",
            "tailBoneChain", "carryAnchorChain", "carryOffsetX", "carryOffsetY", "carryOffsetZ");

    /** Fields never accepted from an override blob. */
    public static final Set<String> NEVER = Set.of("origin", "profileCache", "canFly", "canSurf", "canDive");

    // Per-field clamp ranges for numeric values: numeric keys → [min, max];
    // anything unlisted numeric gets the generic ±1000 backstop.
    private static final Map<String, double[]> RANGES = new HashMap<>();
    /**
     * The fallback for numeric fields with no RANGES entry, including OP-tier numerics.
     */
    private static final double[] GENERIC_RANGE = {-1000, 1000};
    static {
        for (String f : List.of("seatOffsetX", "seatOffsetY", "seatOffsetZ",
                "passengerSeatOffsetX", "passengerSeatOffsetY", "passengerSeatOffsetZ",
                "reinOffsetX", "reinOffsetY", "reinOffsetZ",
                "carryOffsetX", "carryOffsetY", "carryOffsetZ", "rollPivotY")) {
            RANGES.put(f, new double[]{-8, 8});
        }
        RANGES.put("seatOffsetScaling", new double[]{0, 1.5});
        RANGES.put("piggybackLeanDegrees", new double[]{-90, 90});
        RANGES.put("riderSpeedLeanDegrees", new double[]{-90, 90});
        RANGES.put("seatBoneRotationMaxDegrees", new double[]{0, 180});
        // maxRiders is clamped to 1..4 through the same path, and rounded if the field is an int.
        RANGES.put("maxRiders", new double[]{1, 4});
        RANGES.put("packRideOwnVisualScale", new double[]{0, 1});
        RANGES.put("riderHeadLevel", new double[]{0, 1});
        RANGES.put("riderLeanInSpeed", new double[]{0.02, 1});
        RANGES.put("riderLeanOutSpeed", new double[]{0.02, 1});
        RANGES.put("riderLeanSpeedFloor", new double[]{0, 2});
        RANGES.put("seatBoneRotationFactor", new double[]{0, 1.5});
    }

    /** Editable-field registry: name → reflection handle of each public, non-static, non-transient field. */
    private static final Map<String, Field> FIELDS;
    static {
        Map<String, Field> m = new HashMap<>();
        // getFields lists public fields, inherited ones included. This registry defines the whole
        // set of keys an override may carry.
        for (Field f : SpeciesFlightConfig.class.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
            m.put(f.getName(), f);
        }
        FIELDS = Collections.unmodifiableMap(m);
    }

    private final JsonObject overrides;
    private int revision;

    private IndividualProfile(JsonObject overrides, int revision) {
        this.overrides = overrides;
        this.revision = revision;
    }

    public static IndividualProfile empty() {
        return new IndividualProfile(new JsonObject(), 0);
    }

    public int revision() {
        return revision;
    }

    public boolean isEmpty() {
        return overrides.size() == 0;
    }

    /** Defensive copy — callers must not mutate the stored blob. */
    public JsonObject overridesView() {
        // A fresh deep copy on every call, so repeated calls in a loop each pay for the copy.
        return overrides.deepCopy();
    }

    public String toJson() {
        return overrides.toString();
    }

    // ── Allowlist surface ────────────────────────────────────────────────────

    /** Effective merge tier of a key, or {@code null} = not accepted at all (never/unknown). */
    public static Tier tierOf(String field) {
        // NEVER wins even for public fields. Keys that are not public instance fields are never
        // accepted.
        if (NEVER.contains(field) || !FIELDS.containsKey(field)) return null;
        return OWNER_FIELDS.contains(field) ? Tier.OWNER : Tier.OP;
    }

    /** Does the sparse blob carry any OP-tier row? */
    public boolean hasOpFields() {
        for (String k : overrides.keySet()) {
            if (tierOf(k) == Tier.OP) return true;
        }
        return false;
    }

    /** Effective seat config: base species row with the overrides laid on top. */
    public SpeciesFlightConfig apply(SpeciesFlightConfig base) {
        Gson gson = DalmeDexConfig.gson();
        JsonObject tree = gson.toJsonTree(base).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : overrides.entrySet()) {
            // Each override replaces the whole top-level value; lists are replaced, not merged.
            // The copy keeps the merged tree from sharing elements with the stored blob.
            tree.add(e.getKey(), e.getValue().deepCopy());
        }
        SpeciesFlightConfig merged = gson.fromJson(tree, SpeciesFlightConfig.class);
        // Normalized after deserializing, so overrides of legacy mirror fields are migrated the
        // same way as base rows.
        MountProfile.normalize(merged);
        return merged;
    }

    /**
     * Edited config minus base = sparse override layer (rows equal to base dropped). OP fields
     * are dropped unless {@code includeOpFields} is set.
     */
    public static IndividualProfile diff(SpeciesFlightConfig base, SpeciesFlightConfig edited, boolean includeOpFields) {
        Gson gson = DalmeDexConfig.gson();
        JsonObject a = gson.toJsonTree(base).getAsJsonObject();
        JsonObject b = gson.toJsonTree(edited).getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            Tier tier = tierOf(e.getKey());
            if (tier == null) continue;
            if (tier == Tier.OP && !includeOpFields) continue;
            // Equality is JSON structural equality. When the base tree has no such key, a.get
            // returns null and the row is kept.
            if (!e.getValue().equals(a.get(e.getKey()))) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        // Revision 0 here; stored revisions are assigned by merge or applyPatch.
        return new IndividualProfile(out, 0);
    }

    /** Drop override rows whose value matches the base. */
    public void pruneEqualTo(SpeciesFlightConfig base) {
        JsonObject a = DalmeDexConfig.gson().toJsonTree(base).getAsJsonObject();
        List<String> drop = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : overrides.entrySet()) {
            if (e.getValue().equals(a.get(e.getKey()))) drop.add(e.getKey());
        }
        // Keys are collected first and removed afterwards, so the entry set is not modified while
        // it is being iterated. Pruning does not bump the revision.
        drop.forEach(overrides::remove);
    }

    // ── Merge (server side) ──────────────────────────────────────────────────

    public record MergeResult(IndividualProfile profile, List<String> rejected) {}

    /**
     * Merge an incoming sparse blob onto {@code previous}.
     *
     * <ul>
     *   <li>For a non-OP sender, OP rows are carried over from {@code previous}; OP keys in the
     *       incoming blob are rejected.</li>
     *   <li>Accepted rows are taken from the incoming blob: type-sanitized, numeric-clamped,
     *       list/string/entry bounded; unknown / {@link #NEVER} keys and unsafe values are
     *       listed in {@code rejected}.</li>
     *   <li>For an OP sender the whole incoming blob is authoritative — OP rows included —
     *       with the same sanitization.</li>
     * </ul>
     */
    public static MergeResult merge(IndividualProfile previous, JsonObject incoming, boolean senderIsOp) {
        JsonObject out = new JsonObject();
        List<String> rejected = new ArrayList<>();
        // Merge replaces rather than patches. A non-OP sender keeps only the previous OP rows, so
        // owner rows missing from the incoming blob are lost. An OP sender discards the previous
        // blob entirely.
        if (!senderIsOp && previous != null) {
            for (Map.Entry<String, JsonElement> e : previous.overrides.entrySet()) {
                if (tierOf(e.getKey()) == Tier.OP) out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        for (Map.Entry<String, JsonElement> e : incoming.entrySet()) {
            String key = e.getKey();
            Tier tier = tierOf(key);
            if (tier == null || (tier == Tier.OP && !senderIsOp)) {
                rejected.add(key);
                continue;
            }
            // Never null here, because tierOf returned non-null, which implies the key is in
            // FIELDS.
            JsonElement clean = sanitizeValue(FIELDS.get(key), e.getValue());
            if (clean == null) {
                rejected.add(key);
                continue;
            }
            out.add(key, clean);
        }
        // The revision bumps on every accepted merge, even an identical one: previous rev 4 gives
        // 5, and no previous gives 1.
        int rev = previous != null ? previous.revision + 1 : 1;
        IndividualProfile result = new IndividualProfile(out, rev);
        // The size check runs on the whole merged blob. When it is too large, the previous profile
        // comes back with its revision unchanged, and the rejected list holds only "*size", so
        // per-key rejections are lost.
        if (result.toJson().length() > MAX_JSON_CHARS) {
            return new MergeResult(previous != null ? previous : empty(), List.of("*size"));
        }
        return new MergeResult(result, rejected);
    }

    // ── Sparse patch merge (server side) ─────────────────────────────────────

    public enum PatchMode { PATCH, RESET, UPLOAD_IF_EMPTY }

    public record PatchResult(IndividualProfile profile, List<String> rejected, boolean changed, boolean skipped) {}

    /**
     * Apply a delta pack ({@code set} rows, removed keys from {@code remove}, plus
     * whole-pack {@code mode}) onto {@code previous}.
     *
     * <ul>
     *   <li>{@link PatchMode#PATCH}: touch exactly the keys in {@code set} and {@code remove};
     *       all other rows survive.</li>
     *   <li>{@link PatchMode#RESET}: first clear every row the sender may write (all rows for
     *       an OP sender, the non-OP rows otherwise), then apply {@code remove} and
     *       {@code set}.</li>
     *   <li>{@link PatchMode#UPLOAD_IF_EMPTY}: on a non-empty override layer this is a no-op
     *       ({@code skipped = true}, blob untouched).</li>
     * </ul>
     *
     * <p>Security mirrors {@link #merge}: {@code set} rows are routed through the same tier +
     * {@link #sanitizeValue} gate; {@code remove} keys through the tier gate (an OP key in a
     * non-OP {@code remove} rejects only that key, never the whole pack). {@link #NEVER} keys
     * reject by construction ({@link #tierOf} returns null for them). A pure no-op batch returns
     * the previous instance with {@code changed = false}. {@code rejected} lists individual keys
     * plus {@code *size} for the whole-pack oversize guard.
     */
    public static PatchResult applyPatch(IndividualProfile previous, JsonObject set, Collection<String> remove,
                                         PatchMode mode, boolean senderIsOp) {
        JsonObject before = previous != null ? previous.overrides : new JsonObject();
        List<String> rejected = new ArrayList<>();
        if (mode == PatchMode.UPLOAD_IF_EMPTY && before.size() > 0) {
            // Reaching here means before is non-empty, so previous is non-null.
            return new PatchResult(previous, rejected, false, true);
        }
        // A deep copy, so the previous instance's blob is never mutated, even when the batch is
        // rejected.
        JsonObject out = before.deepCopy();
        if (mode == PatchMode.RESET) {
            List<String> drop = new ArrayList<>();
            for (String key : out.keySet()) {
                // RESET from a non-OP sender keeps OP rows, so it can only clear rows it is
                // allowed to write.
                if (!senderIsOp && tierOf(key) == Tier.OP) continue;
                drop.add(key);
            }
            drop.forEach(out::remove);
        }
        // Order is RESET, then remove, then set. A key in both remove and set ends up set.
        if (remove != null) {
            for (String key : remove) {
                Tier tier = tierOf(key);
                if (tier == null || (tier == Tier.OP && !senderIsOp)) {
                    rejected.add(key);
                    continue;
                }
                out.remove(key);
            }
        }
        if (set != null) {
            for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                String key = e.getKey();
                Tier tier = tierOf(key);
                if (tier == null || (tier == Tier.OP && !senderIsOp)) {
                    rejected.add(key);
                    continue;
                }
                JsonElement clean = sanitizeValue(FIELDS.get(key), e.getValue());
                if (clean == null) {
                    rejected.add(key);
                    continue;
                }
                out.add(key, clean);
            }
        }
        // Unlike merge, per-key rejections are kept alongside "*size".
        if (out.toString().length() > MAX_JSON_CHARS) {
            // Whole-pack oversize: keep the previous blob and its revision.
            List<String> rejectedWithSize = new ArrayList<>(rejected);
            rejectedWithSize.add("*size");
            return new PatchResult(previous != null ? previous : empty(), rejectedWithSize, false, false);
        }
        // JSON structural equality decides "changed". A batch that leaves the blob identical keeps
        // the old revision; for example, RESET on an empty layer with no set rows.
        if (out.equals(before)) {
            return new PatchResult(previous != null ? previous : empty(), rejected, false, false);
        }
        int rev = previous != null ? previous.revision + 1 : 1;
        return new PatchResult(new IndividualProfile(out, rev), rejected, true, false);
    }

    /** Server-side value sanitizer: type by declared field type, magnitudes clamped, enum
     *  strings normalized against the family parsers, list/string/entry sizes bounded.
     *  Unsafe shapes return {@code null}. */
    static JsonElement sanitizeValue(Field field, JsonElement value) {
        if (field == null || value == null || value.isJsonNull()) return null;
        Class<?> type = field.getType();
        String name = field.getName();
        try {
            // Int fields are clamped as doubles and then rounded. maxRiders 3.6 becomes 4 and 9
            // becomes 4. Clamping first keeps the int cast inside ±1000, so it cannot overflow.
            if (type == double.class || type == int.class) {
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
                double v = value.getAsDouble();
                // Numbers too large for a double, such as 1e400, come back as Infinity and are
                // rejected rather than clamped.
                if (!Double.isFinite(v)) return null;
                double[] r = RANGES.getOrDefault(name, GENERIC_RANGE);
                v = Math.max(r[0], Math.min(r[1], v));
                return type == int.class ? new JsonPrimitive((int) Math.round(v)) : new JsonPrimitive(v);
            }
            if (type == boolean.class) {
                return (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())
                        ? value.deepCopy() : null;
            }
            if (type == String.class) {
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) return null;
                String s = value.getAsString();
                // Length counts UTF-16 chars. An over-long string rejects the row; it is not
                // truncated.
                return s.length() <= MAX_STRING_CHARS ? value.deepCopy() : null;
            }
            if (List.class.isAssignableFrom(type)) {
                return sanitizeList(name, field.getGenericType(), value);
            }
            return null; // any other field type is rejected
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonElement sanitizeList(String name, Type genericType, JsonElement value) {
        if (!value.isJsonArray()) return null;
        JsonArray in = value.getAsJsonArray();
        // More than 16 entries rejects the whole list rather than truncating it.
        if (in.size() > MAX_LIST_ENTRIES) return null;
        JsonArray out = new JsonArray();
        if ("extraSeatOffsets".equals(name)) { // List<double[]> — MAX_LIST_ENTRIES rows of xyz
            for (JsonElement row : in) {
                // Every row must be exactly three finite numbers. One bad row rejects the whole
                // list.
                if (!row.isJsonArray() || row.getAsJsonArray().size() != 3) return null;
                JsonArray r = new JsonArray();
                for (JsonElement n : row.getAsJsonArray()) {
                    if (!n.isJsonPrimitive() || !n.getAsJsonPrimitive().isNumber()) return null;
                    double v = n.getAsDouble();
                    if (!Double.isFinite(v)) return null;
                    // This ±8 clamp is fixed here and does not consult RANGES.
                    r.add(Math.max(-8.0, Math.min(8.0, v))); // per-row component clamp
                }
                out.add(r);
            }
            return out;
        }
        for (JsonElement e : in) {
            // A non-string or over-long element rejects the whole list. Only unknown ability or
            // environment names are dropped individually. Duplicates are kept.
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
            String s = e.getAsString();
            if (s.length() > MAX_STRING_CHARS) return null;
            if ("abilities".equals(name)) {
                MountAbility a = MountAbility.parse(s);
                if (a == null) continue; // unknown id: drop the entry, never the row
                s = a.name();
            } else if ("environments".equals(name)) {
                try {
                    // valueOf accepts only exact constant names after trim and upper-case, so
                    // environment aliases are dropped here.
                    s = MountEnvironment.valueOf(s.trim().toUpperCase(Locale.ROOT)).name();
                } catch (IllegalArgumentException ex) {
                    continue;
                }
            } else if ("traits".equals(name)) {
                // Traits are only normalized, never checked against a known set.
                s = s.trim().toUpperCase(Locale.ROOT);
            }
            out.add(s);
        }
        return out;
    }

    // ── NBT envelope ─────────────────────────────────────────────────────────

    public static int storedRevision(CompoundTag persistent) {
        if (persistent == null || !persistent.m_128441_(NBT_KEY)) return 0;
        return persistent.m_128469_(NBT_KEY).m_128451_(NBT_REV);
    }

    public static IndividualProfile read(CompoundTag persistent) {
        if (persistent == null || !persistent.m_128441_(NBT_KEY)) return null;
        CompoundTag tag = persistent.m_128469_(NBT_KEY);
        return fromJson(tag.m_128461_(NBT_JSON), tag.m_128451_(NBT_REV));
    }

    public void write(CompoundTag persistent) {
        if (isEmpty()) {
            // An empty profile is still stored, as an explicit empty blob.
            CompoundTag tag = new CompoundTag();
            // The empty blob is stored rather than removed, so read returns an empty profile, not
            // null, which keeps it distinct from "never set".
            tag.m_128359_(NBT_JSON, "{}");
            tag.m_128405_(NBT_REV, revision);
            persistent.m_128365_(NBT_KEY, tag);
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(NBT_JSON, toJson());
        tag.m_128405_(NBT_REV, revision);
        persistent.m_128365_(NBT_KEY, tag);
    }

    /** Parse + re-sanitize a blob read from disk/NBT. Fails closed: unparsable, oversized, or
     *  non-object JSON yields {@code null}; unknown/unsafe entries are dropped silently. */
    public static IndividualProfile fromJson(String json, int revision) {
        // Length is checked before parsing, so an oversized blob is never parsed. An empty string
        // yields null.
        if (json == null || json.isEmpty() || json.length() > MAX_JSON_CHARS) return null;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return null;
            JsonObject clean = new JsonObject();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                // Only the acceptance gate applies on load, with no tier filter, so stored OP rows
                // survive a reload.
                if (tierOf(e.getKey()) == null) continue;
                JsonElement v = sanitizeValue(FIELDS.get(e.getKey()), e.getValue());
                if (v != null) clean.add(e.getKey(), v);
            }
            // Values are re-sanitized against the current ranges. A stored value outside them is
            // clamped in memory without a revision change.
            return new IndividualProfile(clean, revision);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
