// Stand-in for Minecraft: ChatFormatting, the chat colours the mod uses and the reset.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55), RED('c', 0xFF5555), YELLOW('e', 0xFFFF55),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public boolean m_126664_() { return color == null && this != RESET; }

    public Integer m_126665_() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
