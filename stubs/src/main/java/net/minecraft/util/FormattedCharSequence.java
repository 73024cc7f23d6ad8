// Stand-in for Minecraft: FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
}
