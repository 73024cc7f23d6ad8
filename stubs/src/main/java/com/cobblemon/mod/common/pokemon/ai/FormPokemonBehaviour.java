// Stand-in for Cobblemon: FormPokemonBehaviour (behaviour data of a form).
package com.cobblemon.mod.common.pokemon.ai;

public class FormPokemonBehaviour {
    private final MoveBehaviour moving;

    public FormPokemonBehaviour(MoveBehaviour moving) {
        this.moving = moving;
    }

    public MoveBehaviour getMoving() {
        return moving;
    }
}
