// Stand-in for Cobblemon: WalkBehaviour.
package com.cobblemon.mod.common.pokemon.ai;

public class WalkBehaviour {
    private final boolean canWalk;
    private final boolean avoidsLand;
    private final float walkSpeed;

    public WalkBehaviour(boolean canWalk, boolean avoidsLand, float walkSpeed) {
        this.canWalk = canWalk;
        this.avoidsLand = avoidsLand;
        this.walkSpeed = walkSpeed;
    }

    public boolean getCanWalk() {
        return canWalk;
    }

    public boolean getAvoidsLand() {
        return avoidsLand;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }
}
