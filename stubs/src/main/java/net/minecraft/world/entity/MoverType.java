// Stand-in for Minecraft: MoverType.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
