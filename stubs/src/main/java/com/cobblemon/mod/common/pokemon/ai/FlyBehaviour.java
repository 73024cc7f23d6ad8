// Stand-in for Cobblemon: FlyBehaviour.
package com.cobblemon.mod.common.pokemon.ai;

public class FlyBehaviour {
    private final boolean canFly;
    private final float flySpeedHorizontal;

    public FlyBehaviour(boolean canFly, float flySpeedHorizontal) {
        this.canFly = canFly;
        this.flySpeedHorizontal = flySpeedHorizontal;
    }

    public boolean getCanFly() {
        return canFly;
    }

    public float getFlySpeedHorizontal() {
        return flySpeedHorizontal;
    }
}
