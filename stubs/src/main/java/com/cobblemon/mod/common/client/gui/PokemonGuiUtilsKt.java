// Stand-in for Cobblemon: PokemonGuiUtilsKt.
package com.cobblemon.mod.common.client.gui;

public class PokemonGuiUtilsKt {
}
