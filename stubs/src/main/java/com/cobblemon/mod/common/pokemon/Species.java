// Stand-in for Cobblemon: Species.
package com.cobblemon.mod.common.pokemon;

public class Species {
}
