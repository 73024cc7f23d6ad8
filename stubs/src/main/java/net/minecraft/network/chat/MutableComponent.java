// Stand-in for Minecraft: MutableComponent, a component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * With no equals override, components compare by identity; Minecraft's compare contents, style and
 * siblings.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_7220_(Component part) { siblings.add(part); return this; }

    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }

    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : translate());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    /** %s and %n$s take the arguments, %% is a percent sign; any other format shows the raw translation, as in the host. */
    private String translate() {
        String raw = Language.m_128107_().m_6834_(key);
        Matcher m = FORMAT.matcher(raw);
        StringBuilder out = new StringBuilder();
        int next = 0, end = 0;
        while (m.find()) {
            out.append(raw, end, m.start());
            end = m.end();
            String conv = m.group(2);
            if (conv.equals("%") && m.group(1) == null) { out.append('%'); continue; }
            if (!conv.equals("s")) return raw;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return raw;
            out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(raw.substring(end)).toString();
    }

    @Override public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + (style.equals(Style.f_131099_) ? "" : ", " + style);
    }
}
