// Stand-in for Cobblemon: SwimBehaviour.
package com.cobblemon.mod.common.pokemon.ai;

public class SwimBehaviour {
    private final boolean canSwimInWater;
    private final boolean canBreatheUnderwater;
    private final boolean canWalkOnWater;
    private final boolean canSwimInLava;
    private final boolean canWalkOnLava;

    public SwimBehaviour(boolean canSwimInWater, boolean canBreatheUnderwater, boolean canWalkOnWater,
                         boolean canSwimInLava, boolean canWalkOnLava) {
        this.canSwimInWater = canSwimInWater;
        this.canBreatheUnderwater = canBreatheUnderwater;
        this.canWalkOnWater = canWalkOnWater;
        this.canSwimInLava = canSwimInLava;
        this.canWalkOnLava = canWalkOnLava;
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
}
