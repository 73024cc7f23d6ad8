// Stand-in for Minecraft: MouseHandler, the pointer position and the look deltas it turns the player by.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft f_91503_;
    private double f_91507_;
    private double f_91508_;
    private double f_91516_;
    private double f_91517_;

    public MouseHandler(Minecraft minecraft) {
        this.f_91503_ = minecraft;
    }

    /** The pointer moved to (x, y), in GUI units; while no screen is open the motion is looking. */
    public void m_91561_(long window, double x, double y) {
        if (f_91503_.f_91080_ == null) {
            f_91516_ += x - f_91507_;
            f_91517_ += y - f_91508_;
        }
        f_91507_ = x;
        f_91508_ = y;
    }

    /** Turns the player by the deltas gathered since the last frame (at the default sensitivity the factor is 1). */
    public void m_91530_() {
        if (f_91503_.f_91074_ != null && f_91503_.f_91080_ == null) {
            f_91503_.f_91074_.m_19884_(f_91516_, f_91517_);
        }
        f_91516_ = 0.0;
        f_91517_ = 0.0;
    }

    public double m_91589_() {
        return f_91507_;
    }

    public double m_91594_() {
        return f_91508_;
    }
}
