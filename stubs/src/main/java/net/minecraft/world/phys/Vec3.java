// Stand-in for Minecraft: Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
