// Stand-in for Minecraft: FormattedText, text that can be read as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, translations resolved through the Language map. */
    String getString();
}
