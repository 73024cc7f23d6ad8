// Stand-in for Cobblemon: RenderablePokemon.
package com.cobblemon.mod.common.pokemon;

public class RenderablePokemon {
}
