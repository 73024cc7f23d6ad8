// Stand-in for Cobblemon: MatrixWrapper (a locator's last matrix and the entity position it was taken at).
package com.cobblemon.mod.common.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class MatrixWrapper {
    private Vec3 position = Vec3.f_82478_;
    private final Matrix4f matrix = new Matrix4f();

    public MatrixWrapper updateMatrix(Matrix4f matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public MatrixWrapper updatePosition(Vec3 position) {
        this.position = position;
        return this;
    }

    public Matrix4f getMatrix() {
        return matrix;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getOrigin() {
        return transformPosition(Vec3.f_82478_);
    }

    public Vec3 transformPosition(Vec3 position) {
        Vector3f v = matrix.transformPosition(new Vector3f((float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_));
        return new Vec3(v.x, v.y, v.z);
    }
}
