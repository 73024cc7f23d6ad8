// Stand-in for Minecraft: RandomSource, the game's random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        Random r = new Random();
        return new RandomSource() {
            public boolean m_188499_() { return r.nextBoolean(); }
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
        };
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();
}
