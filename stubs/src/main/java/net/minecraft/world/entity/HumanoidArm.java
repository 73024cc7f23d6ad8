// Stand-in for Minecraft: HumanoidArm.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
