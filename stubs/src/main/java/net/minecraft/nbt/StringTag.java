// Stand-in for Minecraft: StringTag.
package net.minecraft.nbt;

public class StringTag {
}
