// Stand-in for Minecraft: Commands.
package net.minecraft.commands;

public class Commands {
}
