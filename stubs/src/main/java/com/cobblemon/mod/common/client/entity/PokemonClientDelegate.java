// Stand-in for Cobblemon: PokemonClientDelegate.
package com.cobblemon.mod.common.client.entity;

public class PokemonClientDelegate {
}
