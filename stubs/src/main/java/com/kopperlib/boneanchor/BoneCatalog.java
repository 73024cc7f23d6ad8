// Stand-in for KopperLib: BoneCatalog (on request, lists an entity's model bones with their depth and its native locators).
package com.kopperlib.boneanchor;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class BoneCatalog {
    public record BoneInfo(String name, int depth) {
    }

    public record Snapshot(List<BoneInfo> bones, List<String> nativeLocators) {
    }

    private static final Map<Entity, Snapshot> SNAPSHOTS = new WeakHashMap<>();
    private static final Set<Entity> PENDING = Collections.newSetFromMap(new WeakHashMap<>());

    private BoneCatalog() {
    }

    /** Takes the snapshot now if the entity's model is known, else at its next locator update. */
    public static synchronized void request(Entity entity) {
        PENDING.add(entity);
        if (entity instanceof PokemonEntity pokemon && pokemon.getDelegate() instanceof PoseableEntityState<?> state
                && state.getCurrentModel() != null) {
            capture(entity, state.getCurrentModel().getRootPart(), state.getLocatorStates());
        }
    }

    public static synchronized Snapshot get(Entity entity) {
        return SNAPSHOTS.get(entity);
    }

    public static synchronized void forget(Entity entity) {
        SNAPSHOTS.remove(entity);
        PENDING.remove(entity);
    }

    static synchronized void capture(Entity entity, Bone root, Map<String, MatrixWrapper> state) {
        if (!PENDING.remove(entity)) return;
        List<BoneInfo> bones = new ArrayList<>();
        walk(root, 1, bones, Collections.newSetFromMap(new IdentityHashMap<>()));
        List<String> locators = new ArrayList<>();
        for (String name : state.keySet()) if (!BoneAnchorRegistry.isAnchorName(name)) locators.add(name);
        Collections.sort(locators);
        SNAPSHOTS.put(entity, new Snapshot(List.copyOf(bones), List.copyOf(locators)));
    }

    private static void walk(Bone bone, int depth, List<BoneInfo> out, Set<Bone> seen) {
        if (!seen.add(bone)) return;
        for (Map.Entry<String, Bone> e : bone.getChildren().entrySet()) {
            out.add(new BoneInfo(e.getKey(), depth));
            walk(e.getValue(), depth + 1, out, seen);
        }
    }
}
