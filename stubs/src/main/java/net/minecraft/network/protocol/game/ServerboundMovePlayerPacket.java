// Stand-in for Minecraft: ServerboundMovePlayerPacket; only the rotation-only form is sent here.
package net.minecraft.network.protocol.game;

public abstract class ServerboundMovePlayerPacket {
    protected final float yRot, xRot;
    protected final boolean onGround;

    protected ServerboundMovePlayerPacket(float yRot, float xRot, boolean onGround) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
    }

    /**
     * Fallback ignored; Minecraft uses it only when the packet carries no rotation.
     */
    public float m_134131_(float fallback) { return yRot; }
    public float m_134121_(float fallback) { return xRot; }

    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround) { super(yRot, xRot, onGround); }
    }
}
