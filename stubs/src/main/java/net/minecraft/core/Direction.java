// Stand-in for Minecraft: Direction.
package net.minecraft.core;

public enum Direction {
    ;
}
