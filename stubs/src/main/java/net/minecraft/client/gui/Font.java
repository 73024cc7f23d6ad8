// Stand-in for Minecraft: Font, text metrics of a fixed-advance font (6 px a glyph, 4 px a space).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static int advance(int codePoint) {
        return codePoint == ' ' ? 4 : 6;
    }

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePoints().map(Font::advance).sum();
    }

    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            width += advance(cp);
            if (width > maxWidth) break;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    /** Word-wraps the text into lines no wider than maxWidth (breaking inside a word only when it alone is too wide). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String fit = m_92834_(rest, maxWidth);
                if (fit.length() < rest.length()) {
                    int space = fit.lastIndexOf(' ');
                    if (space > 0) fit = fit.substring(0, space);
                    else if (fit.isEmpty()) fit = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                }
                lines.add(FormattedCharSequence.m_13714_(fit, Style.f_131099_));
                rest = rest.substring(fit.length()).stripLeading();
            } while (!rest.isEmpty());
        }
        return lines;
    }
}
