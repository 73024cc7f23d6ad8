// Stand-in for Cobblemon: SwimBehaviour.
package com.cobblemon.mod.common.pokemon.ai;

public class SwimBehaviour {
    private final boolean canSwimInWater;
    private final boolean canBreatheUnderwater;
    private final boolean canWalkOnWater;
    private final boolean canSwimInLava;
    private final boolean canWalkOnLava;
    private final float swimSpeed;

    public SwimBehaviour(boolean canSwimInWater, boolean canBreatheUnderwater, boolean canWalkOnWater,
                         boolean canSwimInLava, boolean canWalkOnLava, float swimSpeed) {
        this.canSwimInWater = canSwimInWater;
        this.canBreatheUnderwater = canBreatheUnderwater;
        this.canWalkOnWater = canWalkOnWater;
        this.canSwimInLava = canSwimInLava;
        this.canWalkOnLava = canWalkOnLava;
        this.swimSpeed = swimSpeed;
    }

    public boolean getCanSwimInWater() {
        return canSwimInWater;
    }

    public boolean getCanBreatheUnderwater() {
        return canBreatheUnderwater;
    }

    public boolean getCanWalkOnWater() {
        return canWalkOnWater;
    }

    public boolean getCanSwimInLava() {
        return canSwimInLava;
    }

    public boolean getCanWalkOnLava() {
        return canWalkOnLava;
    }

    public float getSwimSpeed() {
        return swimSpeed;
    }
}
