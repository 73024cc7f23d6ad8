// Stand-in for Minecraft: EditBox, a one-line text field with cursor, selection, max length, filter and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int frame;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94120_() {
        frame++;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_94201_();
        m_94208_(cursorPos);
        onValueChange(text);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94164_(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c != '\u00a7' && c >= ' ' && c != 127) clean.append(c);
        String insert = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(start + insert.length());
        m_94208_(cursorPos);
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            m_94164_("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos), end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(start);
        m_94208_(cursorPos);
        onValueChange(value);
    }

    public void m_94192_(int delta) {
        m_94196_(cursorPos + delta);
    }

    public void m_94196_(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!Screen.m_96638_()) m_94208_(cursorPos);
    }

    public void m_94198_() {
        m_94196_(0);
    }

    public void m_94201_() {
        m_94196_(value.length());
    }

    public void m_94208_(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && f_93623_;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (Screen.m_96630_(keyCode)) {
            m_94201_();
            m_94208_(0);
            return true;
        }
        // Unlike Minecraft's EditBox, which also copies, cuts and pastes through the clipboard and
        // moves by whole words with Ctrl held, this stub handles only Ctrl+A, Backspace, Delete,
        // the arrow keys, Home and End.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> m_94192_(1);
            case 263 -> m_94192_(-1);
            case 268 -> m_94198_();
            case 269 -> m_94201_();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == '\u00a7' || codePoint == 127) return false;
        m_94164_(Character.toString(codePoint));
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - m_252754_() - 4;
        m_94196_(font.m_92834_(value, offset).length());
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft's EditBox, this stub draws no blinking cursor or selection highlight
        // and never scrolls the text, so the frame count from m_94120_ has no effect on drawing.
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        if (value.isEmpty() && hint != null && !m_93696_()) {
            graphics.m_280056_(font, font.m_92834_(hint.getString(), f_93618_ - 8), x + 4, y + (f_93619_ - 8) / 2, 0x707070, true);
        } else {
            graphics.m_280056_(font, font.m_92834_(value, f_93618_ - 8), x + 4, y + (f_93619_ - 8) / 2, 0xE0E0E0, true);
        }
    }
}
