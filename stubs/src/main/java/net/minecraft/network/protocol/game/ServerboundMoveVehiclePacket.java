// Stand-in for Minecraft: ServerboundMoveVehiclePacket, the client's move of the vehicle it steers.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public class ServerboundMoveVehiclePacket {
    private final double x, y, z;
    private final float yRot, xRot;

    public ServerboundMoveVehiclePacket(Entity vehicle) {
        x = vehicle.m_20185_(); y = vehicle.m_20186_(); z = vehicle.m_20189_();
        yRot = vehicle.m_146908_(); xRot = vehicle.m_146909_();
    }

    public double m_134204_() { return x; }
    public double m_134205_() { return y; }
    public double m_134206_() { return z; }
    public float m_134207_() { return yRot; }
    public float m_134208_() { return xRot; }
}
