// Stand-in for Minecraft: WorldBorder, a square centred on 0,0.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double size = 5.9999968E7;

    public void m_61917_(double size) { this.size = size; }

    public boolean m_156093_(double x, double z) {
        double h = size / 2;
        return x >= -h && x < h && z >= -h && z < h;
    }
}
