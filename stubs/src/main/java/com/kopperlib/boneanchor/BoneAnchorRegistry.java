// Stand-in for KopperLib: BoneAnchorRegistry (providers of bone anchors, and the resolver that publishes them).
package com.kopperlib.boneanchor;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.kopperlib.boneanchor.BoneAnchorDiagnostics.Info;
import com.kopperlib.boneanchor.BoneAnchorDiagnostics.Kind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public final class BoneAnchorRegistry {
    private static final List<BoneAnchorProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    /** Every locator name an anchor was published under, so catalogs can tell them from native locators. */
    private static final Set<String> ANCHOR_NAMES = ConcurrentHashMap.newKeySet();

    private BoneAnchorRegistry() {
    }

    public static void register(BoneAnchorProvider provider) {
        PROVIDERS.add(provider);
    }

    static boolean isAnchorName(String name) {
        return ANCHOR_NAMES.contains(name);
    }

    /**
     * Resolves every provider's anchors for the entity against its model, from the matrix the model
     * starts at, and publishes them into the locator states. Runs after the model's own locators
     * (the stand-in's LocatorAccess calls it where KopperLib's hook sits in the game).
     */
    public static void publish(PoseStack matrixStack, Entity entity, Bone root, Map<String, MatrixWrapper> state) {
        BoneCatalog.capture(entity, root, state);
        for (BoneAnchorProvider provider : PROVIDERS) {
            List<BoneAnchorRequest> requests = provider.anchorsFor(entity);
            if (requests == null) continue;
            for (BoneAnchorRequest request : requests) {
                BoneAnchorDiagnostics.record(entity, request.locator(), resolve(matrixStack, root, state, request));
            }
        }
    }

    private static Info resolve(PoseStack matrixStack, Bone root, Map<String, MatrixWrapper> state, BoneAnchorRequest request) {
        List<String> chain = request.chain() == null ? List.of() : request.chain();
        List<Map.Entry<String, List<Bone>>> bones = paths(root);
        List<Bone> path = null;
        Info info = null;
        for (int i = 0; i < chain.size() && path == null; i++) {
            String name = chain.get(i);
            if (request.respectNativeLocator() && state.containsKey(name) && !isAnchorName(name)) {
                return new Info(Kind.NATIVE_LOCATOR, name, i);
            }
            for (Map.Entry<String, List<Bone>> bone : bones) {
                if (bone.getKey().equals(name)) {
                    path = bone.getValue();
                    info = new Info(Kind.BONE, name, i);
                    break;
                }
            }
        }
        if (path == null && request.tipTokens() != null) {
            // The deepest bone whose lower-case name holds a token of every group; the first found on ties.
            for (Map.Entry<String, List<Bone>> bone : bones) {
                String lower = bone.getKey().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String[] group : request.tipTokens()) {
                    boolean any = false;
                    for (String token : group) any |= lower.contains(token);
                    all &= any;
                }
                if (all && (path == null || bone.getValue().size() > path.size())) {
                    path = bone.getValue();
                    info = new Info(Kind.BONE, bone.getKey(), chain.size());
                }
            }
        }
        if (path == null) return new Info(Kind.NOT_FOUND, null, -1);
        if (request.extendToTip()) path = descendToTip(path);
        ANCHOR_NAMES.add(request.locator());
        Matrix4f start = new Matrix4f(matrixStack.m_85850_().m_252922_());
        matrixStack.m_85836_();
        for (Bone bone : path) bone.transform(matrixStack);
        if (request.restLocator() != null) {
            ANCHOR_NAMES.add(request.restLocator());
            state.computeIfAbsent(request.restLocator(), k -> new MatrixWrapper())
                    .updateMatrix(start.invert().mul(matrixStack.m_85850_().m_252922_()));
        }
        // Anchors face as the locators of a flipped model part do: X and Y turned over.
        matrixStack.m_85841_(-1f, -1f, 1f);
        state.computeIfAbsent(request.locator(), k -> new MatrixWrapper()).updateMatrix(matrixStack.m_85850_().m_252922_());
        matrixStack.m_85849_();
        return info;
    }

    /** Every bone below the root, depth first, with its name and its path from the root (root included). */
    private static List<Map.Entry<String, List<Bone>>> paths(Bone root) {
        List<Map.Entry<String, List<Bone>>> out = new ArrayList<>();
        Deque<List<Bone>> stack = new ArrayDeque<>();
        Set<Bone> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        stack.push(List.of(root));
        seen.add(root);
        while (!stack.isEmpty()) {
            List<Bone> path = stack.pop();
            for (Map.Entry<String, Bone> e : path.get(path.size() - 1).getChildren().entrySet()) {
                if (e.getValue() == null || !seen.add(e.getValue())) continue;
                List<Bone> childPath = new ArrayList<>(path);
                childPath.add(e.getValue());
                out.add(Map.entry(e.getKey(), childPath));
                stack.push(childPath);
            }
        }
        return out;
    }

    /** Steps into the child with the deepest subtree until a leaf, at most 16 bones. */
    private static List<Bone> descendToTip(List<Bone> chain) {
        List<Bone> path = new ArrayList<>(chain);
        for (int guard = 0; guard < 16; guard++) {
            Bone deepest = null;
            int deepestDepth = -1;
            for (Bone child : path.get(path.size() - 1).getChildren().values()) {
                int depth = depth(child, 0);
                if (child != null && depth > deepestDepth) {
                    deepestDepth = depth;
                    deepest = child;
                }
            }
            if (deepest == null) break;
            path.add(deepest);
        }
        return path;
    }

    private static int depth(Bone bone, int depth) {
        if (bone == null || depth > 16) return depth;
        int max = depth;
        for (Bone child : bone.getChildren().values()) max = Math.max(max, depth(child, depth + 1));
        return max;
    }
}
