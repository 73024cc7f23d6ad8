// Stand-in for Minecraft: Style, a text colour and flags (immutable).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and flags, unlike Minecraft's Style, which also has click, hover, insertion
 * and font.
 */
public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final Set<ChatFormatting> flags;

    private Style(Integer color, Set<ChatFormatting> flags) { this.color = color; this.flags = flags; }

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF, flags); }

    /** A colour replaces the colour, a flag adds itself, RESET clears everything. */
    public Style m_131157_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (!f.m_126664_()) return new Style(f.m_126665_(), flags);
        Set<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(flags);
        more.add(f);
        return new Style(color, more);
    }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.flags.equals(flags); }

    @Override public int hashCode() { return java.util.Objects.hash(color, flags); }

    @Override public String toString() { return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", " + flags + "}"; }
}
