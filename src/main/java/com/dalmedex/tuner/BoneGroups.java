/*
 * Sorts a model's bone and locator names into body-part groups by matching lowercased names
 * against ordered regexes. classify builds Entry records from parallel bone and depth lists plus
 * locators, flags each one through isRelevant, and sorts them. grouped then filters that sorted
 * list by advanced mode and a name substring into one list per group. Every method is static and
 * depends only on its arguments.
 */
package com.dalmedex.tuner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class BoneGroups {

    /**
     * Declaration order, not the order in which groupOf tests patterns, decides where groups
     * appear: classify sorts by ordinal, and the EnumMap built by grouped iterates in this order.
     */
    public enum Group {
        SEAT("gui.dalmedex.tuner.bones.seat"),
        HEAD("gui.dalmedex.tuner.bones.head"),
        NECK("gui.dalmedex.tuner.bones.neck"),
        MOUTH("gui.dalmedex.tuner.bones.mouth"),
        TORSO("gui.dalmedex.tuner.bones.torso"),
        ARMS("gui.dalmedex.tuner.bones.arms"),
        LEGS("gui.dalmedex.tuner.bones.legs"),
        WINGS("gui.dalmedex.tuner.bones.wings"),
        TAIL("gui.dalmedex.tuner.bones.tail"),
        OTHER("gui.dalmedex.tuner.bones.other");

        public final String langKey;
        Group(String langKey) { this.langKey = langKey; }
    }

    /** One bone row: classified, relevance-flagged, natural-sorted. */
    public record Entry(String name, Group group, boolean relevant, boolean locator, int depth) {}

    // ---- Classification patterns (applied in order by groupOf; first match wins) ----
    private static final Pattern SEAT = Pattern.compile("^(locator_)?(seat|ride|rider|saddle)(_?\\w*)?$|.*seat.*");
    private static final Pattern NECK = Pattern.compile(".*neck.*");
    private static final Pattern MOUTH = Pattern.compile(".*(mouth|jaw|beak|tongue|lip|teeth|tooth).*");
    private static final Pattern HEAD = Pattern.compile(".*(head|face|skull|crest|horn|(?<![a-z])ear|eye).*");
    private static final Pattern WINGS = Pattern.compile(".*(wing|feather|membrane).*");
    private static final Pattern ARMS = Pattern.compile(".*(arm|hand|shoulder|elbow|wrist|finger|claw|palm).*");
    private static final Pattern LEGS = Pattern.compile(".*(leg|foot|feet|thigh|knee|toe|paw|hoof|shin|ankle|calf).*");
    private static final Pattern TAIL = Pattern.compile(".*(tail|fin).*");
    /**
     * TORSO is tested last before OTHER, so "back_leg" lands in LEGS even though it contains
     * "back". The ^root$ branch matches only a bone named exactly root.
     */
    private static final Pattern TORSO = Pattern.compile(".*(torso|body|chest|spine|hip|pelvis|waist|belly|back|shell|middle|core|abdomen|trunk).*|^root$");
    // Major limb segments (arm/hand/shoulder/leg/foot/thigh), optionally with
    // side/index suffixes or a left/right/front/back prefix.
    private static final Pattern LIMB_MAIN = Pattern.compile(
            ".*(arm|hand|shoulder|leg|foot|thigh)(_?(l|r|left|right|front|back|\\d))*$"
          + "|^(left|right|front|back|l|r)_?(arm|hand|shoulder|leg|foot|thigh)\\w*$");

    private BoneGroups() {}

    /** Classify a bone/locator name into a Group (ordered, case-insensitive). */
    public static Group groupOf(String rawName) {
        // A null name becomes empty and ends as OTHER. Patterns are tried in this fixed order and
        // the first match wins, so "neck_head" is NECK and "wing_arm" is WINGS, not ARMS.
        String n = rawName == null ? "" : rawName.toLowerCase(Locale.ROOT);
        if (SEAT.matcher(n).matches()) return Group.SEAT;
        if (NECK.matcher(n).matches()) return Group.NECK;
        if (MOUTH.matcher(n).matches()) return Group.MOUTH;
        if (HEAD.matcher(n).matches()) return Group.HEAD;
        if (WINGS.matcher(n).matches()) return Group.WINGS;
        if (ARMS.matcher(n).matches()) return Group.ARMS;
        if (LEGS.matcher(n).matches()) return Group.LEGS;
        if (TAIL.matcher(n).matches()) return Group.TAIL;
        if (TORSO.matcher(n).matches()) return Group.TORSO;
        return Group.OTHER;
    }

    /** Whether a bone is shown in basic (non-advanced) mode. */
    public static boolean isRelevant(String rawName, Group group, int depth) {
        // rawName is lowercased directly, so it must be non-null. Torso bones show only at depth 4
        // or less. Arm and leg bones also need a main-segment name, so "arm_l" at depth 3 shows,
        // while "finger_1" or "arm_upper" stays hidden.
        String n = rawName.toLowerCase(Locale.ROOT);
        return switch (group) {
            case SEAT, HEAD, NECK, MOUTH -> true;
            case TORSO -> depth <= 4;
            case ARMS, LEGS -> LIMB_MAIN.matcher(n).matches() && depth <= 6;
            default -> false; // WINGS, TAIL, OTHER are advanced-only
        };
    }

    /**
     * Build the classified, naturally-sorted entry list. {@code bones} and
     * {@code depths} are parallel lists (a bone's depth); {@code locators} are the
     * bone-less anchors and are always relevant. Pure — unit-testable.
     */
    public static List<Entry> classify(List<String> bones, List<Integer> depths, List<String> locators) {
        List<Entry> out = new ArrayList<>();
        for (String loc : locators) {
            Group g = groupOf(loc);
            out.add(new Entry(loc, g, true, true, 0));
        }
        for (int i = 0; i < bones.size(); i++) {
            String name = bones.get(i);
            // A bone beyond the end of depths gets depth 1 instead of throwing.
            int depth = i < depths.size() ? depths.get(i) : 1;
            Group g = groupOf(name);
            out.add(new Entry(name, g, isRelevant(name, g, depth), false, depth));
        }
        // Ordering is group ordinal, then locators before bones (false sorts before true), then
        // shallower depth, then naturalKey. The sort is stable, so only exact ties keep insertion
        // order.
        out.sort(Comparator
                .comparing((Entry e) -> e.group().ordinal())
                .thenComparing(e -> !e.locator()) // locators first in their group
                .thenComparing(e -> e.depth())
                .thenComparing(e -> naturalKey(e.name())));
        return out;
    }

    /** Group + filter the entries for display. advanced=false hides irrelevant bones. */
    public static Map<Group, List<Entry>> grouped(List<Entry> entries, boolean advanced, String filter) {
        // A null or blank filter becomes empty, which disables the substring test. Groups left
        // with no entry are absent from the map, and each list keeps the incoming order.
        String f = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        Map<Group, List<Entry>> out = new EnumMap<>(Group.class);
        for (Entry e : entries) {
            if (!advanced && !e.relevant()) continue;
            if (!f.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(f)) continue;
            out.computeIfAbsent(e.group(), k -> new ArrayList<>()).add(e);
        }
        return out;
    }

    /** Natural-sort key: case-insensitive with digit runs zero-padded, so Wing 2 < Wing 10. */
    private static String naturalKey(String name) {
        // Example: "Wing10" gives "wing00000010" and "Wing2" gives "wing00000002", so plain string
        // order puts 2 first. A digit run too large for a long makes flushDigits throw
        // NumberFormatException.
        StringBuilder sb = new StringBuilder();
        StringBuilder digits = new StringBuilder();
        for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else {
                flushDigits(sb, digits);
                sb.append(c);
            }
        }
        // The loop flushes a digit run only when a non-digit follows, so a trailing run is flushed
        // here.
        flushDigits(sb, digits);
        return sb.toString();
    }

    private static void flushDigits(StringBuilder sb, StringBuilder digits) {
        if (digits.length() > 0) {
            sb.append(String.format(Locale.ROOT, "%08d", Long.parseLong(digits.toString())));
            digits.setLength(0);
        }
    }
}
