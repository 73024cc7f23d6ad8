// Stand-in for Cobblemon: MoveBehaviour.
package com.cobblemon.mod.common.pokemon.ai;

public class MoveBehaviour {
}
