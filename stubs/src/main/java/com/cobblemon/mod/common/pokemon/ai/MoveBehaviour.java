// Stand-in for Cobblemon: MoveBehaviour (walk, swim and fly sub-behaviours of a form).
package com.cobblemon.mod.common.pokemon.ai;

public class MoveBehaviour {
    private final WalkBehaviour walk;
    private final SwimBehaviour swim;
    private final FlyBehaviour fly;

    public MoveBehaviour(WalkBehaviour walk, SwimBehaviour swim, FlyBehaviour fly) {
        this.walk = walk;
        this.swim = swim;
        this.fly = fly;
    }

    public WalkBehaviour getWalk() {
        return walk;
    }

    public SwimBehaviour getSwim() {
        return swim;
    }

    public FlyBehaviour getFly() {
        return fly;
    }
}
