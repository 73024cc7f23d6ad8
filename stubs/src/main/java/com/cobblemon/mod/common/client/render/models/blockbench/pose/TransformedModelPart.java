// Stand-in for Cobblemon: TransformedModelPart (a bone moved and turned while a pose holds).
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

public class TransformedModelPart {
    public final Bone modelPart;
    public final float x, y, z, xRot, yRot, zRot;

    public TransformedModelPart(Bone modelPart, float x, float y, float z, float xRot, float yRot, float zRot) {
        this.modelPart = modelPart;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }
}
