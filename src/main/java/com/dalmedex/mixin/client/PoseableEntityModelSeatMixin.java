package com.dalmedex.mixin.client;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.LocatorAccess;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;

import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes extra locator matrices ({@code cf_seat}, {@code cf_seat_rot}, {@code cf_carry},
 * {@code cf_rein}, {@code cf_wing_l}, {@code cf_wing_r}, {@code cf_tail}) into the locator
 * state map of a mounted Pokémon's root model. Each matrix is obtained by walking a named
 * bone chain from the model joint and applying every bone's transform in order.
 */
@Mixin(value = LocatorAccess.class, remap = false)
public abstract class PoseableEntityModelSeatMixin {

    @Shadow @Final private Bone joint;

    @Unique private static final String CF_SEAT_LOCATOR = "cf_seat";
    @Unique private static final String CF_SEAT_ROT_LOCATOR = "cf_seat_rot";
    @Unique private static final String CF_CARRY_LOCATOR = "cf_carry";
    /** Separate anchors for the left and right wing. */
    @Unique private static final String CF_WING_L_LOCATOR = "cf_wing_l";
    @Unique private static final String CF_WING_R_LOCATOR = "cf_wing_r";
    /** Wing-bone-name tokens used to pick a wing chain on generic models. */
    @Unique private static final String[] CF_LEFT_TOKENS = {"left", "_l", "izq"};
    @Unique private static final String[] CF_RIGHT_TOKENS = {"right", "_r", "der"};
    /** Single-tail locator. */
    @Unique private static final String CF_TAIL_LOCATOR = "cf_tail";
    /** Rein anchor locator. */
    @Unique private static final String CF_REIN_LOCATOR = "cf_rein";

    /**
     * Runs at the head of update, so the cf_* entries are in state before the rest of update runs.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void dalmedex$captureSeatBone(PoseStack matrixStack, Entity entity, float scale,
            Map<String, MatrixWrapper> state, boolean isRoot, CallbackInfo ci) {
        // Only the root model of a mounted Pokémon publishes.
        if (!isRoot || !(entity instanceof PokemonEntity pokemonEntity)) return;
        FlightData data = FlightDataProvider.getOrNull(pokemonEntity);
        // Without flight data, or while not mounted, nothing is published this frame.
        if (data == null || !data.mounted) return;
        SpeciesFlightConfig species = DalmeDexConfig.effective(FlightLifecycle.speciesId(pokemonEntity));

        // cf_seat uses the bail guard: if a chain name is already a real locator in the
        // map, nothing is published over it.
        dalmedex$captureChain(matrixStack, state, species.seatAnchorChain,
                CF_SEAT_LOCATOR, CF_SEAT_ROT_LOCATOR, /*bailIfNameIsRealLocator*/ true);
        // cf_carry is captured only while a passenger is carried.
        if (data.carriedEntityId != 0) {
            // A carriedEntityId of 0 means no carried entity, so this runs only while one is set.
            dalmedex$captureChain(matrixStack, state, species.carryAnchorChain,
                    CF_CARRY_LOCATOR, null, /*bailIfNameIsRealLocator*/ false);
        }
        // Reins use the non-bail path, so cf_rein is written even when a chain name is already a
        // key in state.
        if (species.reinsEnabled) {
            dalmedex$captureChain(matrixStack, state, species.reinAnchorChain,
                    CF_REIN_LOCATOR, null, /*bailIfNameIsRealLocator*/ false);
        }
        // Wing/tail anchors are only needed while flight visuals are active.
        if (data.flightVisualsActive()) {
            if (species.wingTrailSingleFromTail) {
                // A single trail from cf_tail: configured chain, else the deepest
                // tail bone on the model.
                dalmedex$captureTail(matrixStack, state, species.tailBoneChain,
                        CF_TAIL_LOCATOR);
            } else {
                // Each wing anchor is filled independently, so a missing left wing
                // does not prevent the right one from being published.
                dalmedex$captureWing(matrixStack, state, species.wingBoneChainLeft,
                        CF_WING_L_LOCATOR, CF_LEFT_TOKENS);
                dalmedex$captureWing(matrixStack, state, species.wingBoneChainRight,
                        CF_WING_R_LOCATOR, CF_RIGHT_TOKENS);
            }
        }
    }

    /** Publishes one wing anchor independently of its sibling. */
    @Unique
    private void dalmedex$captureWing(PoseStack matrixStack, Map<String, MatrixWrapper> state,
                                       java.util.List<String> chain, String name, String[] tokens) {
        // Order of preference is the configured chain, then the deepest side-matching wing bone.
        // Either result is then extended to its farthest descendant.
        java.util.List<Bone> path = dalmedex$findConfiguredChain(chain);
        if (path == null) path = dalmedex$findDeepestWing(this.joint, tokens);
        // With no chain and no named wing bone, this locator is not written.
        if (path == null) return;
        dalmedex$publish(matrixStack, state, dalmedex$extendToFarthest(matrixStack, path), name, null);
    }

    /**
     * Single trail source: the species' configured {@code tailBoneChain}, else the
     * deepest bone whose name suggests a tail.
     */
    @Unique
    private void dalmedex$captureTail(PoseStack matrixStack, Map<String, MatrixWrapper> state,
                                       java.util.List<String> chain, String locatorName) {
        // Same fallback order as the wings, with tail names instead of side tokens.
        java.util.List<Bone> path = dalmedex$findConfiguredChain(chain);
        if (path == null) path = dalmedex$findDeepestTail(this.joint);
        if (path == null) return;
        dalmedex$publish(matrixStack, state, dalmedex$extendToFarthest(matrixStack, path), locatorName, null);
    }

    /** First configured chain that resolves in the model; null = use fallbacks. */
    @Unique
    private java.util.List<Bone> dalmedex$findConfiguredChain(java.util.List<String> chain) {
        // A null chain and an empty chain both return null, so both fall back.
        if (chain == null) return null;
        for (String name : chain) {
            java.util.List<Bone> path = dalmedex$findPath(this.joint, name);
            if (path != null) return path;
        }
        return null;
    }

    /**
     * Extends {@code path} through its descendants to the bone whose origin lies
     * farthest from the origin of the path's last bone. Ties keep the first
     * candidate found.
     */
    @Unique
    private static java.util.List<Bone> dalmedex$extendToFarthest(PoseStack matrixStack,
                                                                   java.util.List<Bone> path) {
        // Outer push, popped at the end. The path transforms stay applied underneath every
        // candidate measured below.
        matrixStack.m_85836_();
        for (Bone bone : path) bone.transform(matrixStack);
        // Origin of the path's last bone. Distances below are measured from it.
        Vector3f root = matrixStack.m_85850_().m_252922_().transformPosition(new Vector3f(0.0f, 0.0f, 0.0f));
        java.util.List<Bone> farthest = path;
        // Starts below zero so the empty suffix (distance 0) always wins first, making a copy of
        // path the baseline result.
        float best = -1.0f;
        // Iterative DFS, bounded to 64 visits; suffix = the candidate's new bones past `path`.
        java.util.Deque<java.util.List<Bone>> stack = new java.util.ArrayDeque<>();
        stack.push(new java.util.ArrayList<>());
        int visits = 0;
        // At most 64 candidates are popped. The walk keeps no visited set, so this bound is what
        // ends it on cyclic bone graphs.
        while (!stack.isEmpty() && visits++ < 64) {
            java.util.List<Bone> suffix = stack.pop();
            // Per-candidate push on top of the path transforms, popped before the next candidate.
            matrixStack.m_85836_();
            for (Bone bone : suffix) bone.transform(matrixStack);
            Vector3f tip = matrixStack.m_85850_().m_252922_().transformPosition(new Vector3f(0.0f, 0.0f, 0.0f));
            float distance = tip.distance(root);
            // Strict >, so on equal distance the earlier popped candidate stays.
            if (distance > best) {
                best = distance;
                java.util.List<Bone> candidate = new java.util.ArrayList<>(path);
                candidate.addAll(suffix);
                farthest = candidate;
            }
            Bone last = suffix.isEmpty() ? path.get(path.size() - 1) : suffix.get(suffix.size() - 1);
            java.util.Map<String, Bone> children = last.getChildren();
            // Popped before the continue below so every candidate's push is matched.
            matrixStack.m_85849_();
            // Only suffixes of up to 8 bones get children pushed, so a candidate adds at most 9
            // bones past path.
            if (children == null || suffix.size() > 8) continue;
            for (Bone child : children.values()) {
                if (child == null) continue;
                java.util.List<Bone> grown = new java.util.ArrayList<>(suffix);
                grown.add(child);
                stack.push(grown);
            }
        }
        // Matches the outer push above.
        matrixStack.m_85849_();
        return farthest;
    }

    /**
     * Extends the chain, up to 16 bones, by always stepping into the child with
     * the deepest subtree.
     */
    @Unique
    private static java.util.List<Bone> dalmedex$descendToTip(java.util.List<Bone> chain) {
        // The chain must be non-empty, since its last bone is read on the first pass.
        java.util.List<Bone> path = new java.util.ArrayList<>(chain);
        // At most 16 bones are appended.
        for (int guard = 0; guard < 16; guard++) {
            Bone last = path.get(path.size() - 1);
            java.util.Map<String, Bone> children = last.getChildren();
            if (children == null || children.isEmpty()) break;
            Bone deepest = null;
            int deepestDepth = -1;
            for (Bone child : children.values()) {
                if (child == null) continue;
                int depth = dalmedex$subtreeDepth(child, 0);
                // Strict >, so among equally deep children the first in map order is taken.
                if (depth > deepestDepth) {
                    deepestDepth = depth;
                    deepest = child;
                }
            }
            if (deepest == null) break;
            path.add(deepest);
        }
        return path;
    }

    @Unique
    private static int dalmedex$subtreeDepth(Bone node, int depth) {
        // Results never exceed 9, so subtrees deeper than that compare equal.
        if (depth > 8) return depth;
        java.util.Map<String, Bone> children = node.getChildren();
        if (children == null || children.isEmpty()) return depth;
        int max = depth;
        for (Bone child : children.values()) {
            if (child == null) continue;
            int d = dalmedex$subtreeDepth(child, depth + 1);
            if (d > max) max = d;
        }
        return max;
    }

    /**
     * Tries the names in {@code chain} in order. With {@code bailIfNameIsRealLocator},
     * a name that is already present in the locator map stops the search without
     * publishing anything. Otherwise the first name that resolves to a bone path from
     * the model joint is published; there is no farthest-bone search here.
     *
     * @return whether a chain entry was found
     */
    @Unique
    private boolean dalmedex$captureChain(PoseStack matrixStack, Map<String, MatrixWrapper> state,
                                           java.util.List<String> chain, String locatorName,
                                           String restRotLocatorName, boolean bailIfNameIsRealLocator) {
        // A null or empty chain publishes nothing and reports false.
        if (chain == null || chain.isEmpty()) return false;
        for (String name : chain) {
            // Returns true without publishing when state already holds this name, so later names
            // in the chain are not tried.
            if (bailIfNameIsRealLocator && state.containsKey(name)) return true;
            java.util.List<Bone> path = dalmedex$findPath(this.joint, name);
            if (path != null) {
                dalmedex$publish(matrixStack, state, path, locatorName, restRotLocatorName);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the transforms of every bone on the path, optionally stores the
     * transform relative to the starting matrix under {@code restRotLocatorName},
     * and stores the resulting matrix with an X/Y flip under {@code locatorName}.
     */
    @Unique
    private void dalmedex$publish(PoseStack matrixStack, Map<String, MatrixWrapper> state,
                                   java.util.List<Bone> path, String locatorName, String restRotLocatorName) {
        // Taken before the push: this is the matrix the path starts from. It is copied because
        // invert() below changes it in place.
        Matrix4f rest = restRotLocatorName == null ? null : new Matrix4f(matrixStack.m_85850_().m_252922_());
        matrixStack.m_85836_();
        for (Bone bone : path) bone.transform(matrixStack);
        if (rest != null) {
            // The stored value is inverse(start) * end, the path's own transform apart from where
            // the model sits. Example: start translates by (0,2,0) and end by (1,2,0), so the
            // stored value translates by (1,0,0).
            state.computeIfAbsent(restRotLocatorName, ignored -> new MatrixWrapper())
                    .updateMatrix(rest.invert().mul(matrixStack.m_85850_().m_252922_()));
        }
        // Flip X and Y before storing the locator matrix.
        matrixStack.m_85836_();
        // Scaling X and Y by -1 equals a 180° turn about Z, so handedness is kept. For example,
        // (1,0,0) becomes (-1,0,0).
        matrixStack.m_85841_(-1.0f, -1.0f, 1.0f);
        state.computeIfAbsent(locatorName, ignored -> new MatrixWrapper())
                .updateMatrix(matrixStack.m_85850_().m_252922_());
        // Two pops for the two pushes above, leaving the stack as it was on entry.
        matrixStack.m_85849_();
        matrixStack.m_85849_();
    }

    /** Max nodes a bone walk may visit per query, so malformed or cyclic models fail fast. */
    @Unique private static final int MAX_BONE_WALK_NODES = 512;

    /**
     * The deepest bone chain whose name suggests a wing ("wing"/"ala") and contains
     * one of the side tokens. Same walk budget as {@link #dalmedex$findPath}.
     */
    @Unique
    private static java.util.List<Bone> dalmedex$findDeepestWing(Bone root, String[] sideTokens) {
        java.util.Deque<java.util.List<Bone>> stack = new java.util.ArrayDeque<>();
        // Identity-based: cycle detection tracks Bone instances, not structural equality.
        java.util.Set<Bone> visited = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.List<Bone> rootPath = new java.util.ArrayList<>();
        rootPath.add(root);
        stack.push(rootPath);
        // Bones are marked when pushed, so each bone enters the stack once, via the first path
        // that reaches it.
        visited.add(root);
        java.util.List<Bone> best = null;
        int nodes = 0;
        // At most 512 paths are popped. Anything still on the stack is dropped, and the best match
        // so far is returned.
        while (!stack.isEmpty() && ++nodes <= MAX_BONE_WALK_NODES) {
            java.util.List<Bone> path = stack.pop();
            Bone current = path.get(path.size() - 1);
            java.util.Map<String, Bone> children = current.getChildren();
            if (children == null) continue;
            for (java.util.Map.Entry<String, Bone> entry : children.entrySet()) {
                Bone child = entry.getValue();
                if (child == null || !visited.add(child)) continue;
                java.util.List<Bone> childPath = new java.util.ArrayList<>(path);
                childPath.add(child);
                // The name tested is the map key the child is stored under. A null key matches
                // nothing.
                String name = entry.getKey() == null ? "" : entry.getKey().toLowerCase(java.util.Locale.ROOT);
                // Substring tests on the lower-cased key. For example, "Wing_L" passes through
                // "wing" and "_l".
                if ((name.contains("wing") || name.contains("ala"))
                        && dalmedex$matchesSide(name, sideTokens)
                        && (best == null || childPath.size() > best.size())) {
                    best = childPath;
                }
                // Pushed whether or not it matched, so wing bones below non-wing bones are still
                // found.
                stack.push(childPath);
            }
        }
        return best;
    }

    /**
     * The deepest bone chain whose name suggests a tail ("tail"/"cola"). Same walk
     * as {@link #dalmedex$findDeepestWing}.
     */
    @Unique
    private static java.util.List<Bone> dalmedex$findDeepestTail(Bone root) {
        java.util.Deque<java.util.List<Bone>> stack = new java.util.ArrayDeque<>();
        // Identity-based: cycle detection tracks Bone instances, not structural equality.
        java.util.Set<Bone> visited = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.List<Bone> rootPath = new java.util.ArrayList<>();
        rootPath.add(root);
        stack.push(rootPath);
        visited.add(root);
        java.util.List<Bone> best = null;
        int nodes = 0;
        // Same 512-pop budget and first-longest rule as the wing search.
        while (!stack.isEmpty() && ++nodes <= MAX_BONE_WALK_NODES) {
            java.util.List<Bone> path = stack.pop();
            Bone current = path.get(path.size() - 1);
            java.util.Map<String, Bone> children = current.getChildren();
            if (children == null) continue;
            for (java.util.Map.Entry<String, Bone> entry : children.entrySet()) {
                Bone child = entry.getValue();
                if (child == null || !visited.add(child)) continue;
                java.util.List<Bone> childPath = new java.util.ArrayList<>(path);
                childPath.add(child);
                String name = entry.getKey() == null ? "" : entry.getKey().toLowerCase(java.util.Locale.ROOT);
                if ((name.contains("tail") || name.contains("cola"))
                        && (best == null || childPath.size() > best.size())) {
                    best = childPath;
                }
                stack.push(childPath);
            }
        }
        return best;
    }

    /** True when the name contains any of the given side tokens. */
    @Unique
    private static boolean dalmedex$matchesSide(String name, String[] sideTokens) {
        for (String token : sideTokens) {
            if (name.contains(token)) return true;
        }
        return false;
    }

    /** Depth-first search for a bone by its name in the parent's children map; null if not found within the budget. */
    @Unique
    private static java.util.List<Bone> dalmedex$findPath(Bone root, String targetName) {
        java.util.Deque<java.util.List<Bone>> stack = new java.util.ArrayDeque<>();
        // Identity-based: cycle detection tracks Bone instances, not structural equality.
        java.util.Set<Bone> visited = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.List<Bone> rootPath = new java.util.ArrayList<>();
        rootPath.add(root);
        stack.push(rootPath);
        visited.add(root);

        int nodesVisited = 0;
        while (!stack.isEmpty()) {
            // When the budget runs out this returns null even if the name exists deeper, and
            // callers fall back.
            if (++nodesVisited > MAX_BONE_WALK_NODES) return null;
            java.util.List<Bone> path = stack.pop();
            Bone current = path.get(path.size() - 1);
            java.util.Map<String, Bone> children = current.getChildren();
            if (children == null) continue;
            for (java.util.Map.Entry<String, Bone> entry : children.entrySet()) {
                Bone child = entry.getValue();
                if (child == null) continue;
                // The key match is exact and case-sensitive. It is checked before the visited
                // test, so a bone already reached through another key can still be returned.
                if (targetName.equals(entry.getKey())) {
                    java.util.List<Bone> hit = new java.util.ArrayList<>(path);
                    hit.add(child);
                    // The returned path starts with root itself, so publish applies the joint's
                    // transform too.
                    return hit;
                }
                if (!visited.add(child)) continue;
                java.util.List<Bone> childPath = new java.util.ArrayList<>(path);
                childPath.add(child);
                stack.push(childPath);
            }
        }
        return null;
    }
}
