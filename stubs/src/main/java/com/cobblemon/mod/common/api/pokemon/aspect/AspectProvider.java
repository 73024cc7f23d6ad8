// Stand-in for Cobblemon: AspectProvider.
package com.cobblemon.mod.common.api.pokemon.aspect;

public interface AspectProvider {
}
