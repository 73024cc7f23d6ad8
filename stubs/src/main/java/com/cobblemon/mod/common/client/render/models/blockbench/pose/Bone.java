// Stand-in for Cobblemon: Bone (a model part: pivot, rotation and named children).
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Quaternionf;

public class Bone {
    /** Pivot in model pixels (1/16 block) and rotation in radians, as a model part keeps them. */
    public float x, y, z, xRot, yRot, zRot;
    private final Map<String, Bone> children = new LinkedHashMap<>();

    public Bone(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Map<String, Bone> getChildren() {
        return children;
    }

    /** Adds the child under the name and returns the child. */
    public Bone addChild(String name, Bone child) {
        children.put(name, child);
        return child;
    }

    /** Moves to the pivot, then rotates Z, Y, X as a model part does. */
    public void transform(PoseStack matrixStack) {
        matrixStack.m_85837_(x / 16.0, y / 16.0, z / 16.0);
        if (xRot != 0f || yRot != 0f || zRot != 0f) {
            matrixStack.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
