// Stand-in for Minecraft: FogType, what the camera is inside.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, NONE
}
