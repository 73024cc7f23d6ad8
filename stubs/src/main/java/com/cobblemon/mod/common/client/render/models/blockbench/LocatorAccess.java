// Stand-in for Cobblemon: LocatorAccess (publishes a model's locator matrices into the locator state map).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.kopperlib.boneanchor.BoneAnchorRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class LocatorAccess {
    public static final String PREFIX = "locator_";

    private final Bone joint;
    private final Map<String, Bone> locators;
    private final List<LocatorAccess> children;

    public LocatorAccess(Bone joint, Map<String, Bone> locators, List<LocatorAccess> children) {
        this.joint = joint;
        this.locators = locators;
        this.children = children;
    }

    /** Children named locator_<name> are the joint's locators; other children holding locators become child accesses. */
    public static LocatorAccess resolve(Bone joint) {
        Map<String, Bone> locators = new LinkedHashMap<>();
        List<LocatorAccess> children = new ArrayList<>();
        for (Map.Entry<String, Bone> e : joint.getChildren().entrySet()) {
            if (e.getKey().startsWith(PREFIX)) {
                locators.put(e.getKey().substring(PREFIX.length()), e.getValue());
            } else {
                LocatorAccess child = resolve(e.getValue());
                if (!child.locators.isEmpty() || !child.children.isEmpty()) children.add(child);
            }
        }
        return new LocatorAccess(joint, locators, children);
    }

    public void update(PoseStack matrixStack, Entity entity, float scale, Map<String, MatrixWrapper> state, boolean isRoot) {
        matrixStack.m_85836_();
        if (isRoot) state.computeIfAbsent("root", k -> new MatrixWrapper()).updateMatrix(matrixStack.m_85850_().m_252922_());
        joint.transform(matrixStack);
        for (Map.Entry<String, Bone> e : locators.entrySet()) {
            matrixStack.m_85836_();
            e.getValue().transform(matrixStack);
            state.computeIfAbsent(e.getKey(), k -> new MatrixWrapper()).updateMatrix(matrixStack.m_85850_().m_252922_());
            matrixStack.m_85849_();
        }
        for (LocatorAccess child : children) child.update(matrixStack, entity, scale, state, false);
        matrixStack.m_85849_();
        // KopperLib hooks in here in the real game; its anchors see this frame's native locators.
        if (isRoot) BoneAnchorRegistry.publish(matrixStack, entity, joint, state);
    }
}
