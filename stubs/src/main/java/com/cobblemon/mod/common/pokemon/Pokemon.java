// Stand-in for Cobblemon: Pokemon.
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
}
