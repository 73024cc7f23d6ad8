// Stand-in for Minecraft: Vec3Argument.
package net.minecraft.commands.arguments.coordinates;

public class Vec3Argument {
}
